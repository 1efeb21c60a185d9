/*
 * Submits a document in the background behind a please-wait dialog. On success it either notifies
 * a PendingViewer, or confirms the submission and starts a ClosePackageTask for the same package.
 * The submit request is kept from doInBackground so its package ID can build the ClosePackage call
 * afterwards. A null result, or any status other than 200, ends the task silently once the dialog
 * is dismissed.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.SubmitDocument;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.asynctasks.v3.workflow.ClosePackageTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This task is used to submit document and close the package
 */
public class SubmitDocumentTask extends
		CommonAsyncTask<SubmitDocument, Void, Response> {

	private final AbstractSigningActivity activity;
	private ProgressDialog dialog;
	private SubmitDocument request;

	public SubmitDocumentTask(AbstractSigningActivity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(activity, "",
				activity.getString(StringIds.PLEASE_WAIT));
	}

	@Override
	protected Response doInBackground(SubmitDocument... params) {
		request = params[0];
		return request.send();
	}

	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);

		dismissDialog(dialog);
		if (result == null) {
			return;
		}
		if (result.getStatusCode() == 200) {

			if (activity instanceof PendingViewer) {
				((PendingViewer) activity).onDocumentSubmitted();
			} else {
				activity.showMessage(activity
						.getString(StringIds.DOCUMENT_SUBMITTED));
				// The follow-up close runs on the thread pool executor, so it does not wait behind
				// other tasks on AsyncTask's serial default executor.
				ClosePackage cp = new ClosePackage(request.getPackageID());
				new ClosePackageTask(activity)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								cp);

			}

		}

	}
}
