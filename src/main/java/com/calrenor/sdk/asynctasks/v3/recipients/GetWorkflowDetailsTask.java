/*
 * Loads a workflow's details in the background. It either hands them to a PackagePreparer or opens
 * a viewer screen chosen by the workflow's status. A progress dialog appears when
 * setDialogShow(true) was called before execute, or when the host is a PackagePreparer with
 * refreshRequired set, as AddRecipientToWorkflowTask sets it. Results are used only for a non-null
 * response with status 200.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class GetWorkflowDetailsTask extends CommonAsyncTask<GetWorkflowDetails, Void, GetWorkflowDetailsResponse> {

    private final Activity activity;
    private ProgressDialog progressDialog;
    private boolean isDialogShow;

    public GetWorkflowDetailsTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When neither condition holds, no dialog is created and progressDialog keeps its default.
        if (isDialogShow) {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
        } else if (activity instanceof PackagePreparer && ((PackagePreparer) activity).refreshRequired) {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
        }
    }

    /**
     * Takes effect only before execute, because onPreExecute reads the flag once at the start of
     * the run.
     */
    public void setDialogShow(boolean dialogShow) {
        isDialogShow = dialogShow;
    }

    @Override
    protected GetWorkflowDetailsResponse doInBackground(GetWorkflowDetails... requests) {
        return (GetWorkflowDetailsResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(GetWorkflowDetailsResponse response) {
        super.onPostExecute(response);
        dismissDialog(progressDialog);
        if (response != null && response.getStatusCode() == 200) {
            if (activity instanceof PackagePreparer) {
                ((PackagePreparer) activity).onWorkflowDetailsLoaded(response);
            } else {
                // Putting the literal first keeps a null status from throwing. DRAFT opens
                // DraftViewer with request code 17, and any other status opens PendingViewer with
                // 18. Both carry the whole response under workflow_details.
                if ("DRAFT".equals(response.getWorkflow().getWorkflowStatus())) {
                    Intent intent = new Intent(activity, DraftViewer.class);
                    intent.putExtra("workflow_details", response);
                    activity.startActivityForResult(intent, 17);
                } else {
                    Intent intent = new Intent(activity, PendingViewer.class);
                    intent.putExtra("workflow_details", response);
                    activity.startActivityForResult(intent, 18);
                }
            }
        }
    }
}
