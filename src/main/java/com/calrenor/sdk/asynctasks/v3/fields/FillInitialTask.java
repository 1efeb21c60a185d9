/*
 * Submits initials through a FillInitials request behind a loading dialog and, on a 200, closes
 * the activity with a result intent carrying the request's isApplyToAll value.
 */
package com.calrenor.sdk.asynctasks.v3.fields;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.FillInitials;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class FillInitialTask extends CommonAsyncTask<FillInitials,Void,Response> {


	private final Activity activity;
	private ProgressDialog dialog;

	/**
	 * Saved in doInBackground and read in onPostExecute; AsyncTask runs the two in that order, so
	 * the request is set by the time the result intent is built.
	 */
	private FillInitials request;

	public FillInitialTask(Activity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		dialog = ProgressDialog.show(activity,"", activity.getString(StringIds.LOADING));
	}

	@Override
	protected Response doInBackground(FillInitials... params) {

		request = params[0];

		return request.send();
	}

	@Override
	protected void onPostExecute(Response response) {
		super.onPostExecute(response);
		dismissDialog(dialog);

		if(response == null)
			return;

		if(response.getStatusCode() == 200) {

			Intent intent = new Intent();
			intent.putExtra("key_sign_all_initials",request.isApplyToAll());
			activity.setResult(Activity.RESULT_OK,intent);
			activity.finish();
		}



	}
}
