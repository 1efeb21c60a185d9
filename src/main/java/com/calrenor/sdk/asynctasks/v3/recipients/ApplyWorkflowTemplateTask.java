/*
 * Applies a workflow template with one background request and always hands the outcome to the
 * hosting Templates activity. Unlike most tasks here it makes no null or status check.
 * onPostExecute dismisses the progress dialog and forwards the response as it is, so Templates
 * must handle failures itself.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.ApplyWorkflowTemplate;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class ApplyWorkflowTemplateTask extends CommonAsyncTask<ApplyWorkflowTemplate, Void, Response> {
    private final Activity activity;
    private ProgressDialog dialog;

    
    public ApplyWorkflowTemplateTask(Activity activity) {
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
    protected Response doInBackground(ApplyWorkflowTemplate... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The cast requires the task to be built with a Templates activity. With any other host it
        // throws ClassCastException.
        dismissDialog(dialog);
        ((Templates)activity).onTemplateApplied(response);
    }


}
