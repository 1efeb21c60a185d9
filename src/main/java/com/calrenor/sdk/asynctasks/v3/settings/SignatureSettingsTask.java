/*
 * Fetches signature settings on a background thread, then on the UI thread caches the response and
 * passes it on. The optional setters must be called before execute, because onPreExecute reads
 * showProgressDialog and onPostExecute reads isForBulkSign, listPackages and documentManager. A
 * signing activity applies the settings itself. For any other activity the settings are saved as a
 * serialized string, and for a bulk sign request DocumentManager.prepareBulkSign is then called
 * with the stored packages.
 */
package com.calrenor.sdk.asynctasks.v3.settings;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.SessionCache;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

/**
 * The type Signature settings task. This task is used to fetch the signature
 * settings
 */
public class SignatureSettingsTask extends
		CommonAsyncTask<SignatureSettings, Void, SignatureSettingsResponse> {

	private ProgressDialog dialog;
	/**
	 * When true and the host is not an AbstractSigningActivity, onPostExecute passes listPackages
	 * to documentManager.prepareBulkSign, so both of those must be set before execute.
	 */
	private boolean isForBulkSign = false;
	private List<PackageResponse> listPackages;
	private DocumentManager documentManager;
	private boolean showProgressDialog = true;

	public SignatureSettingsTask(Activity activity) {
		super(activity);
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is shown only when the flag allows it and the activity is still alive;
		// onPostExecute repeats these checks, plus isShowing, before it dismisses the dialog.
		if (showProgressDialog && !activity.isFinishing() && isDialogWillShow() && !activity.isDestroyed()) {
			dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
		}
	}

	/**
	 * Set document manager instance
	 *
	 * @param documentManager
	 */
	public void setDocumentManager(DocumentManager documentManager) {
		this.documentManager = documentManager;
	}

	/**
	 * Set if it is a bulk sign request or not
	 *
	 * @param isForBulkSign
	 */
	public void setForBulkSign(boolean isForBulkSign) {
		this.isForBulkSign = isForBulkSign;
	}

	/**
	 * Set package list to be signed for bulk sign operation
	 *
	 * @param listPackages
	 */
	public void setListPackages(List<PackageResponse> listPackages) {
		this.listPackages = listPackages;
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	@Override
	protected SignatureSettingsResponse doInBackground(
			SignatureSettings... params) {
		SignatureSettings request = params[0];
		// Only the first request in params is sent, and its result is cast to the settings
		// response type.
		return (SignatureSettingsResponse) request.send();
	}

	@Override
	protected void onPostExecute(SignatureSettingsResponse  response) {
		super.onPostExecute(response);
		if (showProgressDialog && !activity.isFinishing() && isDialogWillShow() && !activity.isDestroyed() && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The response is written to SessionCache before isProcessWillContinue is checked, so it
		// is cached even when processing stops there.
		SessionCache.signatureSettings = response;
		if (isProcessWillContinue) {
			if (activity instanceof AbstractSigningActivity) {
				((AbstractSigningActivity) activity).applySignatureSettings(response);
			} else {
				AppSettings2.saveString("signature_settings",
						SdkUtils.serialize(response));
				if (isForBulkSign) {
					documentManager.prepareBulkSign(activity, listPackages);
				}
			}
		}
	}
}
