/*
 * Sends one AddRecipientToWorkflow request in the background and, on status 200, tells the hosting
 * activity that the request succeeded. The progress dialog opened in onPreExecute is dismissed
 * first in onPostExecute, before the null check, so it closes on every outcome.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class AddRecipientToWorkflowTask extends CommonAsyncTask<AddRecipientToWorkflow, Void, Response> {
    private final Activity activity;
    private ProgressDialog dialog;

    
    public AddRecipientToWorkflowTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
    }

    @Override
    protected Response doInBackground(AddRecipientToWorkflow... requests) {
        // Only requests[0] is sent, so extra arguments to execute are ignored. Calling execute
        // with no arguments would throw here.
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dismissDialog(dialog);
        if (response == null) return;

        if (response.getStatusCode() == 200) {
            // ContactList and GroupList hosts return RESULT_OK and close. A PackagePreparer stays
            // open and has refreshRequired set instead, which GetWorkflowDetailsTask reads in
            // onPreExecute to decide whether to show its dialog.
            if (activity instanceof ContactList || activity instanceof GroupList) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (activity instanceof PackagePreparer) {
                ((PackagePreparer) activity).refreshRequired = true;
            }
        }
    }


}
