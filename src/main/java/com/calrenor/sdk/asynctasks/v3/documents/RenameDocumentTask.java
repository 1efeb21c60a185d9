/*
 * Renames a document in a package in the background. The PackagePreparer shows its own progress
 * indicator before the call and receives the raw response afterwards through handleResponse.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.RenameDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This task is used to rename the document added in package
 */
public class RenameDocumentTask extends
		CommonAsyncTask<RenameDocument, Void, Response> {

	private final Activity activity;

	public RenameDocumentTask(Activity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		// The activity is cast without a check here and in onPostExecute, so this task must only
		// be given a PackagePreparer or it throws ClassCastException.
		super.onPreExecute();
		((PackagePreparer) activity).showProgress();
	}

	@Override
	protected Response doInBackground(RenameDocument... params) {
		return params[0].send();
	}

	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		((PackagePreparer) activity).handleResponse(result);
	}
}
