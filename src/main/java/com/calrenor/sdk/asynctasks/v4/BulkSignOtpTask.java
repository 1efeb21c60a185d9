/*
 * Requests a bulk sign OTP in the background and passes the response, which may be null, to the
 * host activity cast to BulkPackageSigner. The cast runs whatever the response is, so the activity
 * passed in must be a BulkPackageSigner. A progress dialog can wrap the request.
 */
package com.calrenor.sdk.asynctasks.v4;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.apis.v4.BulkSignOTP;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class BulkSignOtpTask extends CommonAsyncTask<BulkSignOTP, Void, OtpResponse> {
    private final Activity activity;
    private final boolean isResend;
    private ProgressDialog dialog;

    public BulkSignOtpTask(Activity activity, boolean isResend) {
        super(activity);
        this.activity = activity;
        this.isResend = isResend;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the dialog when the base class method allows it; onPostExecute reads the
        // isDialogWillShow field before it dismisses the dialog.
        if (isDialogWillShow()) {
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
        }
    }

    @Override
    protected OtpResponse doInBackground(BulkSignOTP... bulkSignOTPS) {
        // Only the first request is sent, and its result is cast to OtpResponse.
        return (OtpResponse) bulkSignOTPS[0].send();
    }

    @Override
    protected void onPostExecute(OtpResponse otpResponse) {
        super.onPostExecute(otpResponse);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (otpResponse != null) {
            otpResponse.getStatusCode();
        }
        ((BulkPackageSigner) activity).onOtpResponse(otpResponse);
    }
}
