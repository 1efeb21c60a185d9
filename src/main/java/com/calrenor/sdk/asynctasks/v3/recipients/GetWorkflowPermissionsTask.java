/*
 * Loads a workflow's permission settings in the background behind a progress dialog and delivers
 * them to a host that must implement PermissionsHandler. The dialog is dismissed before the status
 * check, so it closes even on failure. Only a non-null response with status 200 reaches
 * onPermissionsLoaded, and a failure gives the host no callback at all.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowPermissions;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class GetWorkflowPermissionsTask extends CommonAsyncTask<GetWorkflowPermissions, Void, GetWorkflowPermissionsResponse> {
    private final Activity activity;
    private ProgressDialog dialog;


    public GetWorkflowPermissionsTask(Activity activity) {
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
    protected GetWorkflowPermissionsResponse doInBackground(GetWorkflowPermissions... requests) {
        // Only the first request is sent, and its result is cast to the permissions response type
        // that the callback takes.
        return (GetWorkflowPermissionsResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(GetWorkflowPermissionsResponse response) {
        super.onPostExecute(response);
        dismissDialog(dialog);
        if (response != null && response.getStatusCode() == 200) {
            ((PermissionsHandler) activity).onPermissionsLoaded(response);
        }
    }


}
