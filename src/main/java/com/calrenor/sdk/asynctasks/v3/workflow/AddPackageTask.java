/*
 * Sends an AddPackage request on a background thread and, on the UI thread, hands the response to
 * the PackageCreator given to the constructor.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.Activity;

import com.calrenor.sdk.apis.v3.workflow.AddPackage;
import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;

/**
 * The type Add package task.
 */
public class AddPackageTask extends CommonAsyncTask<AddPackage, Void, AddPackageResponse> {

    private final PackageCreator newWorkFlowManager;

    public AddPackageTask(Activity activity,PackageCreator newWorkFlowManager) {
        super(activity);
        this.activity = activity;
        this.newWorkFlowManager = newWorkFlowManager;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected AddPackageResponse doInBackground(AddPackage... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(AddPackageResponse response) {
        super.onPostExecute(response);
        // The creator gets the response after the base class handling, with no
        // isProcessWillContinue or status check in this task.
        newWorkFlowManager.onPackageAdded(response);
    }
}
