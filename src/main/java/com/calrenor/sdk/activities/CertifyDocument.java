package com.calrenor.sdk.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.R;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.GetDocumentCertifyPolicy;
import com.calrenor.sdk.apis.v3.documents.UpdateDocumentCertifyPolicy;
import com.calrenor.sdk.apis.v3.documents.responses.GetDocumentCertifyPolicyResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.GetDocumentCertifyPolicyTask;
import com.calrenor.sdk.asynctasks.v3.documents.UpdateDocumentCertifyPolicyTask;
import com.calrenor.sdk.http.PackageCreator;

/**
 * Sets whether the signer certifies a document ("document_object"), with which of the allowed
 * permissions, and whether its form fields are locked. Read-only when "is_workflow_locked".
 */
public class CertifyDocument extends AuthenticatedActivity {

    private GetWorkflowDetailsResponse.Documents document;
    private boolean workflowLocked;
    private Switch certifySwitch;
    private Switch lockSwitch;
    private RadioGroup permissionGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify_document);
        setupToolbar(getString(R.string.certifyDocumentTitle), true);
        document = (GetWorkflowDetailsResponse.Documents) getIntent().getSerializableExtra("document_object");
        workflowLocked = getIntent().getBooleanExtra("is_workflow_locked", false);
        certifySwitch = findViewById(R.id.certifySwitch);
        lockSwitch = findViewById(R.id.lockFormFieldsSwitch);
        permissionGroup = findViewById(R.id.certifyPermission);

        GetDocumentCertifyPolicy request = new GetDocumentCertifyPolicy(PackageCreator.getInstance(this).getPackageId(), document.getDocumentId());
        new GetDocumentCertifyPolicyTask(this) {
            @Override
            protected void onPostExecute(GetDocumentCertifyPolicyResponse result) {
                super.onPostExecute(result);
                if (isProcessWillContinue) {
                    showPolicy(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    private void showPolicy(GetDocumentCertifyPolicyResponse policy) {
        certifySwitch.setChecked(policy.getEnabled());
        lockSwitch.setChecked(policy.getLockFormFields());
        permissionGroup.removeAllViews();
        if (policy.getAllowedPermissions() != null) {
            for (String permission : policy.getAllowedPermissions()) {
                RadioButton button = new RadioButton(this);
                button.setText(permission);
                button.setTag(permission);
                button.setEnabled(!workflowLocked);
                permissionGroup.addView(button);
                button.setChecked(permission.equals(policy.getDefaultPermission()));
            }
        }
        certifySwitch.setEnabled(!workflowLocked);
        lockSwitch.setEnabled(!workflowLocked);
    }

    private void save() {
        RadioButton checked = permissionGroup.findViewById(permissionGroup.getCheckedRadioButtonId());
        String permission = checked != null ? (String) checked.getTag() : null;
        UpdateDocumentCertifyPolicy request = new UpdateDocumentCertifyPolicy(PackageCreator.getInstance(this).getPackageId(),
                document.getDocumentId(), certifySwitch.isChecked(), lockSwitch.isChecked(), permission);
        new UpdateDocumentCertifyPolicyTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public void handlePolicyUpdate(Response response) {
        if (response != null && response.getStatusCode() == 200) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.saveMenu, menu);
        menu.findItem(ResourceIds.actionSave).setVisible(!workflowLocked);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == ResourceIds.actionSave) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
