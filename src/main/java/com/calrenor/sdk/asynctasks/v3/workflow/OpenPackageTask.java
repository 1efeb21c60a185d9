/*
 * Sends an OpenPackage request, which may carry an OTP or a password. On success it stores those
 * values and puts the signing activity into read-only state. setFromOtp chooses the base
 * onPostExecute variant: OTP mode passes the response message to a PendingViewer, and the other
 * mode adds a dialog listener that tells a PendingViewer the password dialog was closed.
 */
package com.calrenor.sdk.asynctasks.v3.workflow;

import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.OpenPackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * The type Open package task.
 */
public class OpenPackageTask extends CommonAsyncTask<OpenPackage, Void, Response> {

	private boolean isFromOtp = false;
	private final AbstractSigningActivity activity;
	private OpenPackage request;

	public OpenPackageTask(AbstractSigningActivity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	public void setFromOtp(boolean fromOtp) {
		// OTP mode turns off the base response dialog, and calling this with false turns it back
		// on.
		isResponseDialogWillShow = !fromOtp;
		isFromOtp = fromOtp;
	}

	@Override
	protected Response doInBackground(OpenPackage... params) {
		request = params[0];
		return request.send();
	}

	@Override
	protected void onPostExecute(Response response) {
		if (isFromOtp) {
			super.onPostExecute(response);
			if (request.getOtp() != null && response != null) {
				if (activity instanceof PendingViewer) {
					((PendingViewer) activity).onOtpResult(response.getMessage());
				}
			}
		} else {
			super.onPostExecute(response, (dialog, which) -> {
				if (request.getPassword() != null) {
					if (activity instanceof PendingViewer) {
						((PendingViewer) activity).onPasswordDialogClosed();
					}
				}
			});
		}
		if (isProcessWillContinue) {
			if (request.getOtp() != null) {
				PendingViewer.storeOtp(request.getOtp());
			}
			if (request.getPassword() != null) {
				PendingViewer.storePassword(request.getPassword());
			}
			// An activity that is already read-only counts as a reopen: only onPackageReopened is
			// called, and setReadOnly and reloadState are skipped.
			if (activity instanceof PendingViewer && activity.isReadOnly()) {
				((PendingViewer) activity).onPackageReopened();
				return;
			}
			// On a first open the activity becomes read-only, then a PendingViewer reloads its
			// state and is told that the package opened.
			activity.setReadOnly(true);
			if(activity instanceof PendingViewer){
				activity.reloadState();
			}
			if (activity instanceof PendingViewer) {
				((PendingViewer) activity).onPackageOpened();
			}
		}
	}
}
