/*
 * Asks for the verification status of a document while a modal please-wait dialog is shown, then
 * passes the verification to the screen that started it. The dialog is created in onPreExecute and
 * dismissed in onPostExecute before dispatch. The result is forwarded as send returned it, with no
 * null check in this task.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.documents.GetDocumentVerificationStatus;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This Task is used to get the document verification status
 */
public class GetDocumentVerificationStatusTask
		extends
		CommonAsyncTask<GetDocumentVerificationStatus, Void, VerificationResponse.Verification> {

	private final Activity activity;
	private ProgressDialog dialog;

	public GetDocumentVerificationStatusTask(Activity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
		isResponseDialogWillShow = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(activity, "",
				activity.getString(StringIds.PLEASE_WAIT));

	}

	@Override
	protected VerificationResponse.Verification doInBackground(
			GetDocumentVerificationStatus... params) {
		return (VerificationResponse.Verification) params[0].send();
	}

	@Override
	protected void onPostExecute(VerificationResponse.Verification result) {
		super.onPostExecute(result);
		dismissDialog(dialog);

		// PackageSigner is tested first, so an activity that is both kinds gets only
		// handleVerification, not onVerificationComplete. An activity of any other type gets no
		// callback and the result is dropped.
		if (activity instanceof PackageSigner) {

			((PackageSigner) activity).handleVerification(result);
		} else if (activity instanceof AbstractSigningActivity) {

			((AbstractSigningActivity) activity).onVerificationComplete(result);
		}
	}
}
