/*
 * Deletes a workflow user and wraps the request in PackagePreparer callbacks: a start notice
 * before the request, then either a deleted or a failed notice after it. The inherited
 * isProcessWillContinue flag chooses between the two; the response is not inspected here.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.DeleteWorkflowUser;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class DeleteWorkflowUserTask extends CommonAsyncTask<DeleteWorkflowUser, Void, Response> {

    private final Activity activity;

    public DeleteWorkflowUserTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((PackagePreparer) activity).onDeleteWorkflowUserStarted();
    }

    @Override
    protected Response doInBackground(DeleteWorkflowUser... param) {
        return param[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        // On each completed run, exactly one of these two end callbacks follows the earlier
        // onDeleteWorkflowUserStarted, and only the deleted callback receives the result.
        if(isProcessWillContinue)
            ((PackagePreparer) activity).onWorkflowUserDeleted(result);
        else
            ((PackagePreparer) activity).onDeleteWorkflowUserFailed();
    }

}
