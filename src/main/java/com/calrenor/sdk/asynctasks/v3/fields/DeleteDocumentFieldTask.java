/*
 * Deletes a document field through a DeleteDocumentField request while a loading dialog covers the
 * screen, then passes the result to the hosting DraftViewer.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.DeleteDocumentField;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class DeleteDocumentFieldTask extends CommonAsyncTask<DeleteDocumentField,Void,Response>{


	private final Activity activity;
	private ProgressDialog dialog;

	public DeleteDocumentFieldTask(Activity activity) {
		super(activity);

		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Shown on every run, so onPostExecute always has a dialog to dismiss.
		dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.LOADING));
	}

	@Override
	protected Response doInBackground(DeleteDocumentField... params) {
		return params[0].send();
	}

	@Override
	protected void onPostExecute(Response response) {
		super.onPostExecute(response);

		dismissDialog(dialog);

		// Null responses are forwarded as well, so DraftViewer.onFieldDeleted has to handle them;
		// other activity types get no callback.
		if(activity instanceof DraftViewer){
			((DraftViewer)activity).onFieldDeleted(response);
		}

	}
}
