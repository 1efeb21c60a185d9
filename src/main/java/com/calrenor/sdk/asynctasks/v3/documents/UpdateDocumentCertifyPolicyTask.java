/*
 * Updates a document's certify policy in the background while a please-wait dialog is shown. It
 * then dismisses the dialog and passes the raw response, null included, to the CertifyDocument
 * screen through handlePolicyUpdate.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.CertifyDocument;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.UpdateDocumentCertifyPolicy;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * this task is used to update/certify document certify policy
 */
public class UpdateDocumentCertifyPolicyTask extends
		CommonAsyncTask<UpdateDocumentCertifyPolicy, Void, Response> {

	private final Activity activity;
	private ProgressDialog dialog;

	public UpdateDocumentCertifyPolicyTask(Activity activity) {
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
	protected Response doInBackground(UpdateDocumentCertifyPolicy... params) {
		return params[0].send();
	}

	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		// The dialog is dismissed before the handler runs. The activity is cast without a check,
		// so the task must be started from a CertifyDocument or it throws ClassCastException.
		dismissDialog(dialog);

		((CertifyDocument) activity).handlePolicyUpdate(result);
	}

}
