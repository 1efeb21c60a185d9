/*
 * Loads server info in the background and passes a 200 response to onInfoLoaded, but only when the
 * hosting activity is a SigningServerActivity. Any other status, a null response or a different
 * activity type ends the task with no callback; the loading dialog is still dismissed.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.SigningServerActivity;
import com.calrenor.sdk.apis.csc.InfoRequest;
import com.calrenor.sdk.apis.csc.responses.InfoResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;

public class InfoTask extends CommonAsyncTask<InfoRequest, Void, InfoResponse> {

    protected ProgressDialog dialog;

    public InfoTask(Activity activity) {
        super(activity);
        finishOnNullResponse = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialogWillShow) {
            dialog = ProgressDialog.show(activity, "",
                    activity.getString(StringIds.loading));
        }
    }

    @Override
    protected InfoResponse doInBackground(InfoRequest... params) {
        // Only params[0] is sent, so calling execute with no argument throws
        // ArrayIndexOutOfBoundsException.
        return (InfoResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(InfoResponse response) {
        super.onPostExecute(response);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            // Because of the instanceof check, this task can run from any activity, but only a
            // SigningServerActivity receives the result.
            if (response.getStatusCode() == 200 && activity instanceof SigningServerActivity) {
                ((SigningServerActivity)activity).onInfoLoaded(response);
            }
        }
    }
}
