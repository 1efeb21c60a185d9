/*
 * Fetches signing-server information in the background and hands the result to the
 * SigningServerActivity that started it: onSigningServerInfoLoaded on HTTP 200,
 * onSigningServerInfoError on any other status. A loading dialog covers the call when
 * isDialogWillShow is set, and a null response only dismisses it.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.SigningServerActivity;
import com.calrenor.sdk.apis.csc.SigningServerInfoRequest;
import com.calrenor.sdk.apis.csc.responses.SigningServerInfoResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;

public class SigningServerInfoTask extends CommonAsyncTask<SigningServerInfoRequest, Void, SigningServerInfoResponse> {
    /**
     * Assigned from params[0] in doInBackground on the background thread, so it is null until the
     * task runs.
     */
    SigningServerInfoRequest request;
    protected ProgressDialog dialog;

    public SigningServerInfoTask(Activity activity) {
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
    protected SigningServerInfoResponse doInBackground(SigningServerInfoRequest... params) {
        request = params[0];
        return (SigningServerInfoResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(SigningServerInfoResponse response) {
        super.onPostExecute(response);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            // Unlike InfoTask, there is no instanceof check here, so starting this task from an
            // activity that is not a SigningServerActivity throws ClassCastException.
            if (response.getStatusCode() == 200) {
                ((SigningServerActivity) activity).onSigningServerInfoLoaded(response);
            } else {
                ((SigningServerActivity) activity).onSigningServerInfoError(response);
            }
        }
    }
}
