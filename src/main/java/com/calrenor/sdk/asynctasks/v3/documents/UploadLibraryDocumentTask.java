/*
 * Adds a library document to a package in the background and passes the
 * UploadLibraryDocumentResponse to the PackagePreparer's handleResponse. It shows no dialog of its
 * own and does no null check.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.v3.documents.UploadLibraryDocument;
import com.calrenor.sdk.apis.v3.recipients.responses.UploadLibraryDocumentResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This task is used to upload library documents in package
 */
public class UploadLibraryDocumentTask extends
		CommonAsyncTask<UploadLibraryDocument, Void, UploadLibraryDocumentResponse> {

	private final Activity activity;

	public UploadLibraryDocumentTask(Activity activity, PackageCreator pc) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected UploadLibraryDocumentResponse doInBackground(
			UploadLibraryDocument... params) {
		return params[0].send();
	}

	@Override
	protected void onPostExecute(UploadLibraryDocumentResponse result) {
		// The activity is cast without a type check, so this task must be created with a
		// PackagePreparer or onPostExecute throws ClassCastException.
		super.onPostExecute(result);
		((PackagePreparer) activity).handleResponse(result);
	}

}
