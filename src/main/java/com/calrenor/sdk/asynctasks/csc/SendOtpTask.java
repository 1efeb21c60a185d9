/*
 * Requests an OTP in the background and reports to the PackageSigner activity. HTTP 204 counts as
 * success and passes the showOtpDialog flag given at construction on to onOtpSent. Any other
 * status shows the server's error description. A loading dialog covers the call when
 * isDialogWillShow is set.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.SendOtpRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;

public class SendOtpTask extends CommonAsyncTask<SendOtpRequest, Void, Response> {

    /**
     * The task never reads this flag itself; it only forwards it to onOtpSent, so the activity
     * decides whether to show its OTP dialog.
     */
    private final boolean showOtpDialog;
    protected ProgressDialog dialog;

    public SendOtpTask(Activity activity, boolean showOtpDialog) {
        super(activity);
        this.showOtpDialog = showOtpDialog;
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
    protected Response doInBackground(SendOtpRequest... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            // Success here is 204, not 200 as in the other tasks of this package, so a 200
            // response goes to the error branch.
            if (response.getStatusCode() == 204) {
                ((PackageSigner) activity).onOtpSent(showOtpDialog);
            } else {
                ((PackageSigner) activity).showErrorDialog(response.getErrorDescription());
            }
        }
    }
}
