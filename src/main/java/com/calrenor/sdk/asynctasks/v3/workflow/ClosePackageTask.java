/*
 * Sends a ClosePackage request in the background. Unless setDoAction(false) was called, it then
 * finishes the activity with RESULT_OK and a package_shared extra.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.Activity;
import android.content.Intent;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * The type Close package task.
 */
public class ClosePackageTask extends CommonAsyncTask<ClosePackage, Void, Response> {

	private final Activity activity;
	private boolean doAction=true;
	public ClosePackageTask(Activity activity) {
		super(activity);
		this.activity = activity;
		// Turns off the base class response dialog for this task.
		this.isResponseDialogWillShow=false;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	public void setDoAction(boolean doAction) {
		this.doAction = doAction;
	}

	@Override
	protected Response doInBackground(ClosePackage... params) {
		return params[0].send();
	}

	@Override
	protected void onPostExecute(Response response) {
		super.onPostExecute(response);
		// The activity is finished whatever the response holds, because no status is checked
		// before this point.
		if (doAction) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("package_shared", true);
			activity.setResult(Activity.RESULT_OK, resultIntent);
			activity.finish();
		}
	}
}
