/*
 * Sends a workflow security access update in the background behind a progress dialog. It passes
 * the response, possibly null and with any status, to a SecurityAccessController host. The only
 * gate is the inherited isProcessWillContinue flag, which this class reads but never sets.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowSecurityAccess;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class UpdateWorkflowSecurityAccessTask extends CommonAsyncTask<UpdateWorkflowSecurityAccess, Void, Response> {
    private final Activity activity;
    private ProgressDialog dialog;


    public UpdateWorkflowSecurityAccessTask(Activity activity) {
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
    protected Response doInBackground(UpdateWorkflowSecurityAccess... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dismissDialog(dialog);
        // When the flag is false the host gets no onSecurityAccessUpdated call, and the dialog has
        // already been dismissed above.
        if (isProcessWillContinue) {
            ((SecurityAccessController) activity).onSecurityAccessUpdated(response);
        }
    }


}
