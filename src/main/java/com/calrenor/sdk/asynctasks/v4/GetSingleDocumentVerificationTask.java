/*
 * Fetches the verification list for one document. If the response counts as a success, the list is
 * queued on the viewer together with the document ID kept from the request.
 */
package com.calrenor.sdk.asynctasks.v4;

import android.app.Activity;

import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.v3.documents.GetDocumentsVerificationList;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

/**
 * The type Get single document verification task.
 */
public class GetSingleDocumentVerificationTask extends
        CommonAsyncTask<GetDocumentsVerificationList, Void, VerificationListResponse> {

    private final Activity activity;
    private GetDocumentsVerificationList request;

    public GetSingleDocumentVerificationTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
        // Turns off the base class response dialog, so this task shows no dialog for the response.
        this.isResponseDialogWillShow = false;
    }

    @Override
    protected VerificationListResponse doInBackground(GetDocumentsVerificationList... params) {
        request = params[0];
        return (VerificationListResponse) request.send();
    }

    @Override
    protected void onPostExecute(VerificationListResponse response) {
        super.onPostExecute(response);
        // A failed response returns here, and an activity that is not a BaseDocumentViewer is
        // skipped below, so in either case nothing is applied.
        if (!SdkUtils.isSuccessResponse(response, activity))
            return;
        if (activity instanceof BaseDocumentViewer)
            ((BaseDocumentViewer) activity).applyVerificationListQueued(response, request.getDocumentID());
    }
}
