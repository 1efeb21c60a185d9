/*
 * Fetches a document's verification list and passes it, even a null one, to the VerificationList
 * activity's showVerificationList. The loading dialog appears as soon as the task is built.
 * onCancelled dismisses it as well, because a cancelled AsyncTask calls that instead of
 * onPostExecute.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.VerificationList;
import com.calrenor.sdk.apis.v3.documents.DocumentVerification;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class DocumentVerificationTask extends CommonAsyncTask<DocumentVerification, Void, VerificationListResponse> {

    private final Activity activity;
    /**
     * Final and set in the constructor, so both end callbacks can dismiss it without a null check.
     */
    private final ProgressDialog dialog;

    public DocumentVerificationTask(Activity activity){
        super(activity);
        this.activity = activity;
        // The dialog is shown here rather than in onPreExecute, so construct on the UI thread and
        // execute straight away. onPostExecute, or onCancelled, dismisses it.
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected VerificationListResponse doInBackground(DocumentVerification... param) {
        return (VerificationListResponse) param[0].send();
    }

    @Override
    protected void onPostExecute(VerificationListResponse result) {
        super.onPostExecute(result);

        dismissDialog(dialog);

        ((VerificationList) activity).showVerificationList(result);
    }

    @Override
    protected void onCancelled(VerificationListResponse result) {
        // Without this, a cancel would leave the dialog on screen, since onPostExecute does not
        // run after cancellation.
        dismissDialog(dialog);
    }

}
