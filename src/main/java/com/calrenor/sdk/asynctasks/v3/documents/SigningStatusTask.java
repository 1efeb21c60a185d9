/*
 * Loads signing status in the background and passes it to a PackageSigner through
 * handleSigningStatus. The PackageSigner shows its own progress dialog from onPreExecute, and
 * nothing in this task dismisses that dialog.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.documents.SigningStatus;
import com.calrenor.sdk.apis.v3.documents.responses.SigningStatusResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This task is used to show the list of recipient to show the order of
 * signing in package
 */
public class SigningStatusTask extends
		CommonAsyncTask<SigningStatus, Void, SigningStatusResponse> {

	private final Activity activity;

	public SigningStatusTask(Activity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));

	}

	@Override
	protected void onPreExecute() {
		// onPreExecute casts unconditionally while onPostExecute checks the type, so an activity
		// that is not a PackageSigner fails here before any request is sent.
		super.onPreExecute();
		((PackageSigner) activity).showProgressDialog();
	}

	@Override
	protected SigningStatusResponse doInBackground(SigningStatus... params) {

		return (SigningStatusResponse) params[0].send();
	}

	@Override
	protected void onPostExecute(SigningStatusResponse result) {
		super.onPostExecute(result);
		if (activity instanceof PackageSigner) {
			((PackageSigner) activity).handleSigningStatus(result);
		}
	}
}
