/*
 * Requests a one-time code for signing and passes whatever comes back, null included, to the
 * hosting PackageSigner.
 */
package com.calrenor.sdk.asynctasks.v3.permissions;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.permissions.SignatureOtp;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class SignatureOtpTask extends CommonAsyncTask<SignatureOtp,Void,OtpResponse> {


	private final Activity activity;
	private ProgressDialog dialog;

	/**
	 * Accepts any Activity, but onPostExecute casts it to PackageSigner, so any other activity
	 * type ends in a ClassCastException.
	 */
	public SignatureOtpTask(Activity activity) {
		super(activity);

		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The inherited isDialogWillShow flag controls both showing here and dismissing in
		// onPostExecute.
		if(isDialogWillShow){
			dialog = ProgressDialog.show(activity,"",activity.getString(StringIds.LOADING));
		}

	}

	@Override
	protected OtpResponse doInBackground(SignatureOtp... params) {
		return (OtpResponse) params[0].send();
	}

	@Override
	protected void onPostExecute(OtpResponse response) {
		super.onPostExecute(response);
		if (isDialogWillShow)
			dismissDialog(dialog);



		((PackageSigner) activity).onSignatureOtpResponse(response);
	}
}
