/*
 * Sends a sign request behind a please-wait dialog and reports the VerificationResponse to a
 * PackageSigner. setFromOtp must be called before the task runs, because it switches the inherited
 * response-dialog flag and decides whether the outcome message is shown through showSignMessage.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.documents.SignDocument;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This Task is used to sign the document
 */
public class SignDocumentTask extends
		CommonAsyncTask<SignDocument, Void, VerificationResponse> {

	private final Activity activity;
	private ProgressDialog dialog;
	private boolean isFromOtp = false;

	public SignDocumentTask(Activity activity) {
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
	protected VerificationResponse doInBackground(SignDocument... params) {
		return (VerificationResponse) params[0].send();
	}

	/**
	 * Example: setFromOtp(true) clears isResponseDialogWillShow and sets isFromOtp, so
	 * onPostExecute shows the message itself. setFromOtp(false) leaves the flag true and skips
	 * showSignMessage.
	 */
	public void setFromOtp(boolean isFromOtp) {
		this.isResponseDialogWillShow = !isFromOtp;
		this.isFromOtp = isFromOtp;
	}

	@Override
	protected void onPostExecute(VerificationResponse result) {
		super.onPostExecute(result);

		// Guarded so that a dialog that is no longer showing, or whose activity is destroyed, is not
		// dismissed.
		dismissDialog(dialog);

		// The null check keeps an absent response away from getMessage. handleVerificationResponse
		// below is still called whenever isProcessWillContinue is set, whatever the result.
		if (isFromOtp && result != null) {
			((PackageSigner) activity).showSignMessage(result.getMessage(),
					result.getStatusCode());
		}

		if (isProcessWillContinue) {
			((PackageSigner) activity).handleVerificationResponse(result);
		}

	}

}
