/*
 * Sends a password login request in the background behind a progress dialog and hands the
 * resulting token to the activity. A PackageSigner gets onPasswordAuthorized, and any other
 * activity is cast to BulkPackageSigner and gets signWithOtp. A 200 passes the access token and a
 * 403 passes the OTP access token, so both go on to signing. Other statuses show the server's
 * error description, or a generic error if it has none. It is a plain AsyncTask, so it does no
 * status logging and no 401 handling.
 */
package com.calrenor.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.util.DialogUtils;

public class PasswordAuthenticationTask extends AsyncTask<LoginAuthentication, Void, AuthenticationResponse> {

    /**
     * For a 200 or 403 it must be a PackageSigner or a BulkPackageSigner, since anything else is
     * cast to BulkPackageSigner.
     */
    private final Activity activity;
    private ProgressDialog dialog;

    public PasswordAuthenticationTask(Activity _activity) {

        activity = _activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.PLEASE_WAIT));
    }

    @Override
    protected AuthenticationResponse doInBackground(LoginAuthentication... loginAuthentications) {
        // Only the first request is sent; at least one must be passed.
        return (AuthenticationResponse) loginAuthentications[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse authenticationResponse) {
        super.onPostExecute(authenticationResponse);

        // The dialog is dismissed only while it is showing and the activity is not destroyed.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed())
            dialog.dismiss();

        if (authenticationResponse != null) {
            switch (authenticationResponse.getStatusCode()) {

                case 200:
                    if (activity instanceof PackageSigner)
                        ((PackageSigner) activity).onPasswordAuthorized(authenticationResponse.getAccessToken());
                    else
                        ((BulkPackageSigner) activity).signWithOtp(authenticationResponse.getAccessToken());
                    break;

                // A 403 still carries an OTP access token, so it is handled like a success but
                // passes that token instead.
                case 403:
                    String otpToken = authenticationResponse.getOtpAccessToken();
                    if (activity instanceof PackageSigner)
                        ((PackageSigner) activity).onPasswordAuthorized(otpToken);
                    else
                        ((BulkPackageSigner) activity).signWithOtp(otpToken);
                    break;

                // Falls back to the generic text when the description is null or empty.
                default:
                    if (authenticationResponse.getErrorDescription() != null && !authenticationResponse.getErrorDescription().isEmpty())
                        DialogUtils.showErrorDialog(activity, authenticationResponse.getErrorDescription());
                    else
                        DialogUtils.showErrorDialog(activity, activity.getString(StringIds.GENERIC_ERROR));
                    break;

            }

        } else {

            // A null result shows only the generic error and gives the activity no callback.
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.GENERIC_ERROR));

        }
    }
}
