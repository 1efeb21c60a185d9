/*
 * Fetches the verification list for one document off the UI thread and hands the outcome to the
 * calling screen when it is a BaseDocumentViewer. The request object is kept from the background
 * step so the document ID can be read back afterwards. A failed response is reported through
 * applyVerificationListQueued with a null list, and a successful one through
 * applyVerificationList.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;

import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.v3.documents.GetDocumentsVerificationList;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * This Task is used to get the document verification list
 */
public class GetDocumentVerificationListedTask extends
		CommonAsyncTask<GetDocumentsVerificationList, Void, VerificationListResponse> {

	private final Activity activity;
	/**
	 * Set in doInBackground and read in onPostExecute only for its document ID.
	 */
	private GetDocumentsVerificationList request;

	public GetDocumentVerificationListedTask(Activity activity) {
		super(activity);
		this.activity = activity;
		setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
		isResponseDialogWillShow = false;
	}

	@Override
	protected VerificationListResponse doInBackground(
			GetDocumentsVerificationList... params) {
		request = params[0];
		return (VerificationListResponse) request.send();
	}

	@Override
	protected void onPostExecute(VerificationListResponse result) {
		super.onPostExecute(result);

		if (!SdkUtils.isSuccessResponse(result, activity)) {
			if (activity instanceof BaseDocumentViewer) {
				((BaseDocumentViewer) activity).applyVerificationListQueued(
						null, request.getDocumentID());
			}
			return;
		}

		if (activity instanceof BaseDocumentViewer) {
			((BaseDocumentViewer) activity).applyVerificationList(result,
					request.getDocumentID());
		}

	}
	
}
