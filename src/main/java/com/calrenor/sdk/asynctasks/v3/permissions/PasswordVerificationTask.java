package com.calrenor.sdk.asynctasks.v3.permissions;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.PasswordVerificationRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class PasswordVerificationTask extends CommonAsyncTask<PasswordVerificationRequest,Void,Response>{

	private final AbstractSigningActivity activity;
	private ProgressDialog dialog;
	private PasswordVerificationRequest request;

	public PasswordVerificationTask(AbstractSigningActivity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	/**
	 * Called when the response dialog's button is clicked; notifies the pending viewer if a password was sent.
	 *
	 * @param dialogInterface the dialog whose button was clicked.
	 * @param i               id of the clicked button.
	 */
	private void onPasswordDialogDismiss(DialogInterface dialogInterface, int i) {
		// A request without a password gets no callback, even on a PendingViewer.
		if (request.getPassword() != null && activity instanceof PendingViewer) {
			((PendingViewer) activity).onPasswordDialogDismissed();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		dialog = ProgressDialog.show(activity,"", activity.getString(StringIds.LOADING));
	}

	@Override
	protected Response doInBackground(PasswordVerificationRequest... params) {
		request = params[0];
		return request.send();
	}

	@Override
	protected void onPostExecute(Response response) {
		// The listener runs when the response dialog's button is clicked. By then doInBackground
		// has already set request.
		super.onPostExecute(response, (dialogInterface, i) -> onPasswordDialogDismiss(dialogInterface, i));
		// Always created in onPreExecute, so no null check is needed.
		dismissDialog(dialog);

		// Clear the stored password; it is set again only on success.
		PendingViewer.setPassword(null);

		//in case of success only add password otherwise leave it.
		if(response != null && response.getStatusCode() == 200){
			// Stored before openPackage so the reopened package can use the verified password.
			PendingViewer.setPassword(request.getPassword());

			activity.openPackage(PendingViewer.getCurrentPackage(), null);
		}
	}
}
