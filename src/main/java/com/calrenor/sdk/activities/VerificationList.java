/*
 * Lets the user pick one of a workflow's documents in a spinner, fetches that document's signature
 * verifications and lists them. The workflow details and the document list arrive as serializable
 * intent extras. Each spinner selection refreshes an expired token, cancels any running
 * DocumentVerificationTask and starts a new one. showVerificationList stores a response for later
 * row taps and sets the list adapter. Tapping a row hands that Verification to VerificationDetail
 * through ObjectStash, with its recipient photo decoded into a bitmap first.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.adapters.DocumentSpinnerAdapter;
import com.calrenor.sdk.adapters.VerificationAdapter;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.DocumentVerification;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.DocumentVerificationTask;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class VerificationList extends AuthenticatedActivity {
    public ListView listView;
    public Spinner documentSpinner;
    private GetWorkflowDetailsResponse workflowDetails;
    private ArrayList<GetWorkflowDetailsResponse.Documents> documents;
    private String selectedDocumentId;
    /**
     * Row positions index into this response's list, so it has to be the same list the adapter
     * shows.
     */
    private VerificationListResponse verificationListResponse;
    /**
     * Holds the most recently started task, so the next fetch can cancel it.
     */
    private DocumentVerificationTask verificationTask;

    private void fetchVerifications() {
        DocumentVerification documentVerification = new DocumentVerification(workflowDetails.getPackageId(), selectedDocumentId);
        if (verificationTask != null) {
            // cancel(false) does not interrupt a running request, but AsyncTask then calls
            // onCancelled instead of onPostExecute. So a result for the previously selected
            // document is not delivered through onPostExecute.
            verificationTask.cancel(false);
        }
        DocumentVerificationTask task = new DocumentVerificationTask(this);
        verificationTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentVerification);
    }

    private void openVerificationDetail(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, VerificationDetail.class);
        // VerificationDetail's onCreate reads only the stashed verification, not these extras.
        intent.putExtra("package_id", workflowDetails.getPackageId());
        intent.putExtra("document_id", selectedDocumentId);

        VerificationResponse.Verification verification = verificationListResponse.getVerificationList().get(position);

        // The decoded bitmap becomes signerPhoto, which VerificationDetail shows when loading the
        // photo URL fails.
        if (verification != null && verification.getRecipientPhoto() != null) {
            verification.setSignerPhoto(SdkUtils.decodeBase64Bitmap(verification.getRecipientPhoto()));
        }

        // Stored under the key VerificationDetail takes from in onCreate.
        ObjectStash.getInstance().put("key_verification_to_details", verification);
        startActivity(intent);
    }

    /**
     * Authentication utility methods
     */

    private void ensureTokenThenFetch() {
        // Same expiry check as in Templates: an expired token is refreshed first, and the fetch
        // runs only after authentication succeeds.
        boolean tokenExpired = SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L));
        if (tokenExpired) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {

                @Override
                public void onSuccess(AuthenticationResponse authenticateResponse) {
                    fetchVerifications();
                }

                @Override
                public void onFailure(AuthenticationResponse authenticateResponse) {
                    handleUnauthorized(authenticateResponse);
                }
            });
        } else {
            fetchVerifications();
        }
    }

    /**
     * android activity lifecycle event listeners
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.layoutVerificationList);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tintToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        documents = (ArrayList<GetWorkflowDetailsResponse.Documents>) getIntent().getSerializableExtra("document_list");

        DocumentSpinnerAdapter adapter = new DocumentSpinnerAdapter(this, documents);
        documentSpinner = findViewById(ResourceIds.documentSpinner);
        documentSpinner.setAdapter(adapter);
        documentSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Spinner reports its initial selection once laid out, so the first document's
                // verifications load without a tap. Each later pick refetches for the chosen
                // document.
                selectedDocumentId = documents.get(position).getDocumentId();
                ensureTokenThenFetch();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // No action required
            }
        });

        listView = findViewById(ResourceIds.verificationList);
        listView.setOnItemClickListener((parent, view, position, id) -> openVerificationDetail(parent, view, position, id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Methods that set the data into listview
     */

    public void showVerificationList(VerificationListResponse verificationListResponse) {
        // A null response is ignored, leaving the previous list and stored response in place.
        if (verificationListResponse != null) {
            this.verificationListResponse = verificationListResponse;

            ArrayAdapter<VerificationResponse.Verification> adapter = new VerificationAdapter(this, verificationListResponse.getVerificationList());
            listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }
}
