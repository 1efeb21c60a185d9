/*
 * Sends one UpdateRecipient request in the background and, on status 200, reports the change to
 * the hosting activity. The request is saved during doInBackground because onPostExecute reads its
 * recipient afterwards. Call setHideDialog before execute to run without the progress dialog. A
 * PackagePreparer gets onRecipientUpdated, while ContactList and GroupList hosts return the
 * recipient with RESULT_OK and close.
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

public class UpdateRecipientTask extends CommonAsyncTask<UpdateRecipient, Void, Response> {
    private final Activity activity;
    private ProgressDialog dialog;
    private UpdateRecipient request;
    private boolean isHide;

    
    public UpdateRecipientTask(Activity activity) {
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
    @Override
    protected Response doInBackground(UpdateRecipient... requests) {
        // Written here and read only in onPostExecute, after this method has returned the
        // response.
        request = requests[0];
        Response response = requests[0].send();
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (!isHide) {
            dismissDialog(dialog);
        }
        if (response != null && response.getStatusCode() == 200) {
            // The callback gets the signing order minus one, so order 2 arrives as 1, together
            // with the recipient id.
            if (activity instanceof PackagePreparer) {
                ((PackagePreparer) activity).onRecipientUpdated(response, request.getRecipient().getSigningOrder() - 1, request.getRecipient().getRecipientId());
            } else if (activity instanceof ContactList || activity instanceof GroupList) {
                Intent intent = new Intent();
                intent.putExtra("close_screen", true);
                intent.putExtra("recipient", request.getRecipient());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }


}
