/*
 * Requests a one-time code for opening a document and, when the server answers with anything other
 * than 200, ends the signing activity with the server's message. A 200 leaves the activity open
 * for the user to enter the code; a null response only closes the dialog.
 */
package com.calrenor.sdk.asynctasks.v3.permissions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.apis.v3.permissions.DocumentOpeningOtp;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class DocumentOpeningOtpTask extends CommonAsyncTask<DocumentOpeningOtp,Void,OtpResponse> {


	private final AbstractSigningActivity activity;
	private final boolean isResend;
	private ProgressDialog dialog;

	public DocumentOpeningOtpTask(AbstractSigningActivity activity, boolean isResend) {
		super(activity);
		this.activity = activity;
		this.isResend = isResend;

		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Showing and dismissing read the same base class setting, one through this method and one
		// through the field.
		if (isDialogWillShow()) {
			dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.LOADING));
		}
	}

	@Override
	protected OtpResponse doInBackground(DocumentOpeningOtp... params) {
		return (OtpResponse) params[0].send();
	}

	@Override
	protected void onPostExecute(OtpResponse response) {
		super.onPostExecute(response);

		if(isDialogWillShow){

			dismissDialog(dialog);
		}

		if(response == null)
			return;

		switch(response.getStatusCode()){

			case 200:

				break;

			default:

				// The result code is RESULT_OK even here; the caller tells this case apart by the
				// DOCUMENT_DETAIL_RESPONSE_ERROR extra.
				Intent intent = new Intent();
				intent.putExtra("DOCUMENT_DETAIL_RESPONSE_ERROR", response.getMessage());
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();

				break;

		}
	}
}
