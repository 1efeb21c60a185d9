/*
 * Sends one UpdateRecipient request in the background and reports a status-200 result to the
 * hosting activity. doInBackground stores the request so onPostExecute can read its recipient
 * afterwards. Two flags must be set before execute: setHideDialog suppresses the progress dialog,
 * and setUpdateGuestLanguage makes a PackagePreparer get onGuestLanguageUpdated instead of the
 * signing-order callback. ContactList and GroupList hosts return the recipient and close.
 */
package com.calrenor.sdk.asynctasks.v3.recipients;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class UpdateRecipientSigningOrderTask extends CommonAsyncTask<UpdateRecipient, Void, Response> {
    private final Activity activity;
    private ProgressDialog dialog;
    private UpdateRecipient request;
    private boolean isHide;
    private boolean updateGuestLanguage;

    
    public UpdateRecipientSigningOrderTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isHide) {
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
        }
    }

    public void setHideDialog(boolean hide) {
        isHide = hide;
    }

    public void setUpdateGuestLanguage(boolean updateGuestLanguage) {
        this.updateGuestLanguage = updateGuestLanguage;
    }

    @Override
    protected Response doInBackground(UpdateRecipient... requests) {
        request = requests[0];
        Response response = requests[0].send();
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The dismissal mirrors the show in onPreExecute, so with hiding on, no dialog was created
        // to close.
        if (!isHide) {
            dismissDialog(dialog);
        }
        if (response != null && response.getStatusCode() == 200) {
            if (activity instanceof PackagePreparer) {
                // The signing-order callback receives the signing order minus one, so order 3
                // arrives as 2, along with the recipient type.
                if (updateGuestLanguage) {
                    ((PackagePreparer) activity).onGuestLanguageUpdated();
                } else {
                    ((PackagePreparer) activity).onRecipientSigningOrderUpdated(response, request.getRecipient().getSigningOrder() - 1, request.getRecipient().getRecipientType());
                }
            } else if (activity instanceof ContactList || activity instanceof GroupList) {
                // The result carries close_screen set to true and the sent recipient, and the
                // caller receives both with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("close_screen", true);
                intent.putExtra("recipient", request.getRecipient());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }


}
