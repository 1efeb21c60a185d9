/*
 * Shares a package from a DraftViewer. The request is sent in the background, and on a 200 status
 * the user sees a shared message while a ClosePackageTask closes the same package. With its
 * default doAction, that task then finishes the activity with RESULT_OK and the package_shared
 * extra.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.apis.v3.workflow.SharePackage;
import com.calrenor.sdk.apis.v3.workflow.responses.SharePackageResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * The type Share package task.
 */
public class SharePackageTask extends CommonAsyncTask<SharePackage, Void, SharePackageResponse> {

	private final DraftViewer activity;
	private final ProgressDialog progressDialog;
	/**
	 * Kept from doInBackground so that the close request can reuse its package ID.
	 */
	private SharePackage request;

	public SharePackageTask(DraftViewer activity) {
		super(activity);
		this.activity = activity;
		// Shown at construction without any activity check. It is dismissed in onPostExecute
		// whatever the result, unless the activity is destroyed by then.
		progressDialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected SharePackageResponse doInBackground(SharePackage... params) {
		request = params[0];
		return (SharePackageResponse) request.send();
	}

	@Override
	protected void onPostExecute(SharePackageResponse response) {
		super.onPostExecute(response);
		dismissDialog(progressDialog);
		// A null response or any other status leaves the package open and the activity running.
		if (response != null && response.getStatusCode() == 200) {
			activity.showMessage(activity.getString(StringIds.packageSharedMessage));
			ClosePackage closePackage = new ClosePackage(request.getPackageID());
			// Runs on the shared thread pool, so the close is not queued behind serial tasks.
			new ClosePackageTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, closePackage);
		}
	}
}
