/*
 * Uploads a file into a package, reports byte progress to the PackagePreparer, and passes the
 * final response to handleResponse. Before sending, the task registers itself as the upload's
 * progress listener. It relays each callback through publishProgress so the counts reach
 * onProgressUpdate on the UI thread.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.UploadDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.listeners.ProgressListener;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This task is used to upload files in package
 */
public class UploadDocumentTask extends
		CommonAsyncTask<UploadDocument, Long, Response> implements
		ProgressListener {

	private final Activity activity;

	public UploadDocumentTask(Activity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	public void progressUpdate(long transferred, long totalSize,
			long totalRemaining) {
		// The three longs are boxed into a Long array in this order, so values[0], values[1] and
		// values[2] hold the transferred count, the total size and the remaining count.
		publishProgress(transferred, totalSize, totalRemaining);
	}

	@Override
	protected Response doInBackground(UploadDocument... params) {
		params[0].setFileProgressListener(this);
		return params[0].send();
	}

	@Override
	protected void onPostExecute(Response result) {

		super.onPostExecute(result);
		((PackagePreparer) activity).handleResponse(result);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		if (activity instanceof PackagePreparer) {
			((PackagePreparer) activity).updateUploadProgress(values[0],
					values[1], values[2]);
		}
	}

}
