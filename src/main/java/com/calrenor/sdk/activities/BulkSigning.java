/*
 * Reads the pre-check response and the chosen packages from the shared ObjectStash, marks each
 * package ready or failed, and keeps the ids of the ready ones. The sign button drives signNext,
 * which picks the next step from the pre-check tasks and the initialsTaken flag. Each step puts
 * the assurance levels, ready ids and invisible status into the stash before starting
 * BulkPackageSigner. onActivityResult either moves on to the signature after initials or, once a
 * transaction id is stashed, asks for the bulk status, which onBulkSignStatus then shows in the
 * same list.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.apis.v4.BulkSignStatus;
import com.calrenor.sdk.apis.v4.responses.BulkSignPreResponse;
import com.calrenor.sdk.apis.v4.responses.BulkSignStatusResponse;
import com.calrenor.sdk.apis.v4.responses.FailedPackage;
import com.calrenor.sdk.apis.v4.responses.Packages;
import com.calrenor.sdk.apis.v4.responses.Tasks;
import com.calrenor.sdk.asynctasks.v4.BulkSignStatusTask;
import com.calrenor.sdk.dialogs.ServerSelectDialog;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bulk signing of the packages chosen in the list (BulkSignPreTask opens it, request code 10023).
 * It lists the packages with what the pre-check said of each, takes the initials first when some
 * package has initials to apply (BulkPackageSigner "initial", request code 1), then the signature
 * (BulkPackageSigner "signature" or "in_person", request code 2, after the signing server is
 * chosen), and shows the outcome of each package from the bulk status call.
 */
public class BulkSigning extends AuthenticatedActivity {

    /**
     * Selected packages in the order they were stashed; the pre-check results are matched to them
     * by package id.
     */
    private final List<PackageResponse> packages = new ArrayList<>();
    /**
     * Backing list of the adapter: first one row per selected package, later replaced by one row
     * per package in the status response.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Tasks tasks;
    /**
     * Starts empty so the sign button stays disabled when no package passes the pre-check.
     */
    private long[] signableIds = new long[0];
    /**
     * Set only after the initials step returns OK without a transaction id, so signNext does not
     * open the initials signer a second time.
     */
    private boolean initialsTaken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bulkSigning);
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        tintToolbar(toolbar);
        setTitle(getString(StringIds.bulkSigningTitle));

        // Without a pre-check response, tasks stays null and the button stays disabled; signNext
        // and openSigner read tasks without a null check and depend on that.
        BulkSignPreResponse pre = (BulkSignPreResponse) ObjectStash.getInstance().take("key_bulk_sign_pre_data");
        Object selected = ObjectStash.getInstance().take("key_list_selected_packages");
        if (selected != null) {
            packages.addAll((List<PackageResponse>) selected);
        }
        tasks = pre == null ? null : pre.getTasks();
        // An empty array lets the matching loop below run when nothing failed.
        FailedPackage[] failed = pre == null || pre.getFailedPackages() == null ? new FailedPackage[0] : pre.getFailedPackages();

        List<Long> ids = new ArrayList<>();
        for (PackageResponse p : packages) {
            String error = null;
            // There is no break, so the last matching failure gives the error. For example, with
            // packages 5 and 7 and a failure for 7, ids becomes [5] and package 7's row shows its
            // error.
            for (FailedPackage f : failed) {
                if (f.getId() == p.getPackageId()) {
                    error = f.getError();
                }
            }
            if (error == null) {
                ids.add(p.getPackageId());
            }
            rows.add(p.getPackageName() + "\n" + (error == null ? getString(StringIds.bulkSignReady) : error));
        }
        // The ready ids are copied into a primitive array, which is the form openSigner stashes
        // for the signer.
        signableIds = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            signableIds[i] = ids.get(i);
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(ResourceIds.bulkPackageList)).setAdapter(adapter);
        Button sign = findViewById(ResourceIds.bulkSignButton);
        // The summary replaces "$" in the string with the ready count, so two ready packages put
        // "2" in its place.
        sign.setEnabled(signableIds.length > 0 && tasks != null);
        sign.setOnClickListener(v -> signNext());
        ((TextView) findViewById(ResourceIds.bulkSignStatus)).setText(getString(StringIds.bulkSignSummary)
                .replace("$", String.valueOf(signableIds.length)));
    }

    /**
     * True when any signature capacity is present; openSigner uses it to mark an initials step
     * that is the only step.
     */
    private boolean hasSignatures() {
        return tasks.getSignatureAES() || tasks.getSignatureQES() || tasks.getSignatureaAdESeal() || tasks.getSignatureESeal()
                || tasks.getSignatureQSeal() || tasks.getSignatureAATL() || tasks.getSignatureElectronic() || tasks.getSignatureInPerson();
    }

    /** The levels of assurance of the signature fields that the packages hold, for the capacities offered. */
    private ArrayList<String> levelsOfAssurance() {
        // AES and AATL both map to the advanced level, and in-person adds no level. If in-person
        // is the only capacity, the list is empty and signNext opens the in-person signer.
        ArrayList<String> levels = new ArrayList<>();
        if (tasks.getSignatureElectronic()) levels.add("ELECTRONIC_SIGNATURE");
        if (tasks.getSignatureAES() || tasks.getSignatureAATL()) levels.add("ADVANCED_ELECTRONIC_SIGNATURE");
        if (tasks.getSignatureQES()) levels.add("QUALIFIED_ELECTRONIC_SIGNATURE");
        if (tasks.getSignatureESeal()) levels.add("ELECTRONIC_SEAL");
        if (tasks.getSignatureaAdESeal()) levels.add("ADVANCED_ELECTRONIC_SEAL");
        if (tasks.getSignatureQSeal()) levels.add("QUALIFIED_ELECTRONIC_SEAL");
        return levels;
    }

    /** Initials come first when any package has some; then the signature, for which a server is chosen. */
    private void signNext() {
        // Branch order matters: initials come before any signature, and the in-person signer is
        // used only when no other level applies.
        if (tasks.getInitials() && !initialsTaken) {
            openSigner("initial", 1);
        } else if (tasks.getSignatureInPerson() && levelsOfAssurance().isEmpty()) {
            openSigner("in_person", 2);
        } else {
            // Settings are read again on each call. If they are missing or hold no servers, no
            // server is stashed and the signature signer opens anyway.
            SignatureSettingsResponse settings = (SignatureSettingsResponse) SdkUtils.deserializeFromBase64(AppSettings2.getString("signature_settings", ""));
            List<SignatureSettingsResponse.Server.SigningServer> servers = new ArrayList<>();
            if (settings != null && settings.getSignature() != null && settings.getSignature().getSigningServers() != null) {
                servers.addAll(Arrays.asList(settings.getSignature().getSigningServers()));
            }
            // With more than one server, the dialog callback stashes the chosen one before opening
            // the signer; with exactly one, it is stashed directly.
            if (servers.size() > 1) {
                new ServerSelectDialog(this, servers, position -> {
                    ObjectStash.getInstance().put("selected_signing_server", servers.get(position));
                    openSigner("signature", 2);
                }).show();
            } else {
                if (!servers.isEmpty()) {
                    ObjectStash.getInstance().put("selected_signing_server", servers.get(0));
                }
                openSigner("signature", 2);
            }
        }
    }

    private void openSigner(String fieldType, int requestCode) {
        ObjectStash.getInstance().put("key_list_level_of_assurances", levelsOfAssurance());
        ObjectStash.getInstance().put("key_filtered_selected_packages", signableIds);
        // A null invisible status is stashed as an empty string.
        ObjectStash.getInstance().put("key_invisible_field_status", tasks.getInvisibleStatus() == null ? "" : tasks.getInvisibleStatus());
        Intent intent = new Intent(this, BulkPackageSigner.class);
        intent.putExtra("field_type", fieldType);
        // True only for an initials step when the packages have no signature capacity at all.
        intent.putExtra("key_has_only_initial", "initial".equals(fieldType) && !hasSignatures());
        intent.putExtra("is_witness", false);
        intent.putExtra("key_form_fields_edited", false);
        intent.putExtra("package_status", DocumentState.DocumentStatus.PENDING);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel nothing changes, so the button can start the same step again.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A stashed transaction id ends the flow whatever the request code, including a run that
        // had only initials.
        Object transactionId = ObjectStash.getInstance().take("key_bulk_sign_transaction_id");
        if (transactionId != null) {
            onBulkSignPerformed((String) transactionId);
        } else if (requestCode == 1) {
            // The initials image waits in the stash for the signature step.
            initialsTaken = true;
            // The initials image waits in the stash; initialsTaken now makes signNext go on to the
            // signature step.
            signNext();
        }
    }

    /** The bulk signing was accepted: its outcome is asked for. */
    public void onBulkSignPerformed(String transactionId) {
        BulkSignStatusTask task = new BulkSignStatusTask(this);
        // Runs on the thread-pool executor, so the task is not queued behind other AsyncTasks that
        // run serially.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BulkSignStatus(transactionId));
    }

    /** Shows each package with its outcome; the list behind is to be refreshed. */
    public void onBulkSignStatus(BulkSignStatusResponse response) {
        if (response.getPackages() != null) {
            rows.clear();
            for (Packages p : response.getPackages()) {
                // The error suffix is left out when the package's error is null or empty.
                String error = p.getError() == null || p.getError().isEmpty() ? "" : " – " + p.getError();
                rows.add(p.getName() + "\n" + p.getStatus() + error);
            }
            adapter.notifyDataSetChanged();
        }
        ((TextView) findViewById(ResourceIds.bulkSignStatus)).setText(response.getBulkStatus());
        // Hiding the button stops the finished run from being started again, and RESULT_OK tells
        // the caller that signing took place.
        findViewById(ResourceIds.bulkSignButton).setVisibility(View.GONE);
        setResult(RESULT_OK);
    }
}
