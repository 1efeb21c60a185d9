/*
 * Loads a workflow's security access settings in the background behind a progress dialog and hands
 * them to a host that must be a SecurityAccessController. The dialog is dismissed first in
 * onPostExecute, so it closes on every outcome. A null response or any status other than 200 ends
 * the task with no callback to the host.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowSecurityAccess;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowSecurityAccessResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class GetWorkflowSecurityAccessTask extends CommonAsyncTask<GetWorkflowSecurityAccess, Void, GetWorkflowSecurityAccessResponse> {
    private final Activity activity;
    private ProgressDialog dialog;


    public GetWorkflowSecurityAccessTask(Activity activity) {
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
    protected GetWorkflowSecurityAccessResponse doInBackground(GetWorkflowSecurityAccess... requests) {
        return (GetWorkflowSecurityAccessResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(GetWorkflowSecurityAccessResponse response) {
        super.onPostExecute(response);
        dismissDialog(dialog);
        // The null test comes first so getStatusCode is not called on a missing response. The cast
        // below then requires the host type named above.
        if (response != null && response.getStatusCode() == 200) {
            ((SecurityAccessController) activity).onSecurityAccessLoaded(response);
        }
    }


}
