/*
 * Sends one AuthenticationViaOTP request and, on success, opens the OTP entry dialog on an
 * EditGeneral host for the mobile number given to the constructor. The OtpResponse itself is not
 * read, and hosts of other types get nothing.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;

public class OtpAuthenticationTask extends BaseTask<AuthenticationViaOTP, Void, OtpResponse> {

    /**
     * Held so that onPostExecute can pass it to showOtpDialog.
     */
    private final String mobileNumber;

    public OtpAuthenticationTask(Activity activity, String mobileNumber) {
        super(activity);
        this.mobileNumber = mobileNumber;
        setTaskName("Authentication Via OTP");
    }

    @Override
    protected OtpResponse doInBackground(AuthenticationViaOTP... requests) {
        return (OtpResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(OtpResponse response) {
        super.onPostExecute(response);
        if (success) {
            if (activity instanceof EditGeneral) {
                ((EditGeneral) activity).showOtpDialog(mobileNumber);
            }
        }
    }
}
