/*
 * Sends an SSO authentication request off the main thread behind a "please wait" dialog, then
 * hands a token to a PackageSigner activity. The base class's post-execute runs first and sets
 * isProcessWillContinue. That flag chooses between the access token, the OTP token for a 403, and
 * handleUnauthorized.
 */
package com.calrenor.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.authentication.AuthenticateSSO;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class AuthenticateSSOTask extends CommonAsyncTask<AuthenticateSSO, Void, AuthenticationResponse> {

    /**
     * Shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    public AuthenticateSSOTask(Activity _activity) {

        super(_activity);
        setLogMsg("SSO");

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", activity.getString(StringIds.PLEASE_WAIT));

    }

    @Override
    protected AuthenticationResponse doInBackground(AuthenticateSSO... authenticateSSOS) {

        // Only the first request is sent; the caller must pass at least one.
        return (AuthenticationResponse) authenticateSSOS[0].send();

    }

    @Override
    protected void onPostExecute(AuthenticationResponse authenticationResponse) {

        // Must come before the branch below, because it sets isProcessWillContinue and may already
        // show an error dialog.
        super.onPostExecute(authenticationResponse);
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The dialog's window is no longer attached; nothing to dismiss.
            }
        }

        // Activities that are not a PackageSigner get no callback; for them the base class's
        // dialogs are the only outcome. isProcessWillContinue is true only for a non-null result,
        // so getAccessToken is never reached on null.
        if (activity instanceof PackageSigner) {

            if (isProcessWillContinue)
                ((PackageSigner) activity).onPasswordAuthorized(authenticationResponse.getAccessToken());
            else {
                // A 403 still yields a token, the OTP access token. Any other failure, including a
                // null response, goes to handleUnauthorized.
                if (authenticationResponse != null && authenticationResponse.getStatusCode() == 403)
                    ((PackageSigner) activity).onPasswordAuthorized(authenticationResponse.getOtpAccessToken());
                else
                    ((PackageSigner) activity).handleUnauthorized(authenticationResponse);
            }
        }
    }
}
