/*
 * Verifies an SMS OTP with a plain AsyncTask that manages its own progress dialog instead of going
 * through BaseTask. onPreExecute shows a loader when an activity is present, and doInBackground
 * sends the single OtpVerification. onPostExecute dismisses the loader and reports to an
 * EditGeneral host: a toast on status 200, an error dialog otherwise.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sh80.R;
import com.calrenor.activities.EditGeneral;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.OtpVerification;
import com.calrenor.sdk.util.DialogUtils;

public class OtpVerificationTask extends AsyncTask<OtpVerification, Void, Response> {
    private final Activity activity;
    private final String mobileNumber;
    /**
     * Set in onPreExecute and read in onPostExecute; it stays null if the activity was null.
     */
    protected ProgressDialog progressDialog;

    public OtpVerificationTask(Activity activity, String mobileNumber) {
        this.activity = activity;
        this.mobileNumber = mobileNumber;
    }

    @Override
    protected Response doInBackground(OtpVerification... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
            progressDialog.dismiss();
        }
        if (response != null) {
            if (response.getStatusCode() == 200) {
                ((EditGeneral) activity).showToastText(activity.getString(R.string.VERIFY_SMS_OTP_SUCCESS_MESSAGE));
            } else if (response.getMessage() != null) {
                // Closing this error dialog reopens the OTP dialog for the same number so the user
                // can retry. A non-200 response that has no message shows nothing at all.
                DialogUtils.showErrorDialog(activity, response.getMessage(), (dialog, which) -> {
                    ((EditGeneral) activity).showOtpDialog(mobileNumber);
                });
            }
        } else {
            DialogUtils.showErrorDialog(activity, activity.getString(R.string.COMMON_ERROR));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.COMMON_LOADER_LABEL_LOAD));

        }
    }
}
