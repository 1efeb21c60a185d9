/*
 * Sends one UpdateWorkflowDetails request in the background behind a progress dialog, and keeps
 * the request so its message can be used once the call returns. On a non-null response with status
 * 200, a WorkflowSelector shows a toast, returns RESULT_OK and closes. A PackagePreparer stays
 * open and copies the sent message into its cached workflow response. Other hosts and failed calls
 * get nothing beyond the dialog closing.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.WorkflowSelector;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowDetails;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class UpdateWorkflowDetailsTask extends CommonAsyncTask<UpdateWorkflowDetails, Void, Response> {
    private final Activity activity;
    private ProgressDialog dialog;
    private UpdateWorkflowDetails request;

    public UpdateWorkflowDetailsTask(Activity activity) {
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
    protected Response doInBackground(UpdateWorkflowDetails... requests) {
        // Kept so that onPostExecute can read getMessage from it on success.
        request = requests[0];
        Response response = requests[0].send();
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        dismissDialog(dialog);
        if (response != null && response.getStatusCode() == 200) {
            if (activity instanceof WorkflowSelector) {
                Toast.makeText(activity, activity.getString(StringIds.workflowUpdated), Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (activity instanceof PackagePreparer) {
                ((PackagePreparer) activity).getWorkflowResponse().getWorkflow().setMessage(request.getMessage());
                // The cached workflow was updated just above from the sent message, with no new
                // details request.
                Toast.makeText(activity, activity.getString(StringIds.messageUpdated), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
