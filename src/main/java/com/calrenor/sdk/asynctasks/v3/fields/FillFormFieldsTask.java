/*
 * Saves filled form fields with one FillFormFields request and then drives the viewer's request
 * sequence. The viewer keeps a current index and a request count: a 200 moves the index forward by
 * one and calls startSigningFlow again for the next step, while a failure or missing response
 * resets both to zero.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.FillFormFields;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class FillFormFieldsTask extends CommonAsyncTask<FillFormFields,Void,Response>{

	private final BaseDocumentViewer activity;

	private final String requestType;
	private ProgressDialog dialog;

	private boolean isOnlyFormFieldsSave;

	private boolean showToaster;

	public void setReason(String reason) {

	}

	/**
	 * Writes a flag kept in the base class, not in this task.
	 */
	public void setResponseDialogWillShow(boolean responseDialogWillShow) {
		this.isResponseDialogWillShow = responseDialogWillShow;
	}

	public void setShowAlertOn403(boolean showAlertOn403) {
		this.showAlertOn403 = showAlertOn403;
	}

	public FillFormFieldsTask(AbstractSigningActivity activity,String requestType) {
		super(activity);

		this.activity = activity;
		this.requestType = requestType;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	public FillFormFieldsTask(BaseDocumentViewer activity, boolean isOnlyFormFieldsSave, boolean showToaster) {
		super(activity);
		this.activity = activity;
		this.requestType = "";
		this.isOnlyFormFieldsSave = isOnlyFormFieldsSave;
		this.showToaster = showToaster;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The switch needs a non-null requestType; the second constructor sets it to an empty
		// string, which matches no case and keeps the default text.
		String msg = activity.getString(StringIds.LOADING);

		switch (requestType) {

			case "SIGNER":

				msg = activity.getString(StringIds.LOADING);
				break;

			case "REVIEWER":

				msg = activity.getString(StringIds.LOADING);
				break;

			case "EDITOR":

				msg = activity.getString(StringIds.LOADING);
				break;
		}

		// The inherited isDialogWillShow flag also guards dismissal in onPostExecute, so showing
		// and dismissing read one value.
		if(isDialogWillShow){
			dialog = ProgressDialog.show(activity,"", msg);
		}
	}

	@Override
	protected Response doInBackground(FillFormFields... params) {
		return params[0].send();
	}

	@Override
	protected void onPostExecute(Response response) {
		super.onPostExecute(response);
		if (isDialogWillShow)
			dismissDialog(dialog);

		// Without a response the user sees the generic error and the sequence restarts from index
		// zero.
		if(response == null) {
			activity.showErrorMessage(activity.getString(StringIds.ERROR));
			activity.setCurrentIndex(0);
			activity.setRequestCount(0);
			return;
		}


		if(response.getStatusCode() == 200) {

			// Example: index 2 becomes 3 before startSigningFlow runs with the two flags given to
			// the constructor, both false for the signing constructor.
			activity.setCurrentIndex(activity.getCurrentIndex() + 1);
			activity.startSigningFlow(isOnlyFormFieldsSave, showToaster);
		}
		else{
			activity.setCurrentIndex(0);
			activity.setRequestCount(0);
		}
	}

}
