/*
 * Sends a FinishPackage request and, on a 200 status, either notifies a PendingViewer or closes
 * the package by chaining a ClosePackageTask with the same package ID. The progress dialog is
 * shown in the constructor, so it appears as soon as the task is created, even before execute is
 * called.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.apis.v3.workflow.FinishPackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * The type Finish package task.
 */
public class FinishPackageTask extends CommonAsyncTask<FinishPackage, Void, Response> {

	private final Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Kept from doInBackground so that onPostExecute can read its package ID.
	 */
	private FinishPackage request;

	public FinishPackageTask(Activity activity) {
		super(activity);
		this.activity = activity;
		// With a null or finishing activity no dialog is created, and progressDialog stays null
		// when it is passed to dismissDialog.
		if (activity != null && !activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
		}
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected Response doInBackground(FinishPackage... params) {
		request = params[0];
		return request.send();
	}

	@Override
	protected void onPostExecute(Response response) {
		super.onPostExecute(response);
		dismissDialog(progressDialog);
		if (response != null && response.getStatusCode() == 200) {
			if (activity instanceof PendingViewer) {
				((PendingViewer) activity).onPackageFinished();
			} else {
				ClosePackage closePackage = new ClosePackage(request.getPackageID());
				// Runs on the shared thread pool instead of the default serial executor, so it is
				// not queued behind other serial tasks.
				new ClosePackageTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, closePackage);
			}
		}
	}
}
