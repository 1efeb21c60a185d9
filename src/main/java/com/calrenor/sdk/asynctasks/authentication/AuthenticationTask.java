/*
 * Runs a login request in the background. On a 200 it stores the returned tokens through
 * AppSettings2 and then calls the callback's onSuccess; any other status, or a null result, goes
 * to onFailure. A client-credentials grant is stored under its own keys as a plain string and
 * without a refresh token. Other grants store encrypted access and refresh tokens. The request is
 * captured in doInBackground and read back in onPostExecute.
 */
package com.calrenor.sdk.asynctasks.authentication;

import android.os.AsyncTask;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.AuthenticationManager;

import java.util.Date;

public class AuthenticationTask extends AsyncTask<LoginAuthentication, Void, AuthenticationResponse> {

    private final AuthenticationManager.AuthenticationCallback onAuthenticationListener;
    /**
     * Kept from doInBackground so that onPostExecute can read its grant type; AsyncTask always
     * runs those two in that order.
     */
    private LoginAuthentication request;

    public AuthenticationTask(AuthenticationManager.AuthenticationCallback onAuthenticationListener) {

        this.onAuthenticationListener = onAuthenticationListener;

    }

    /**
     * Saves only on a 200. The expiry is stored as an absolute epoch time in milliseconds, so
     * readers compare it with the current time rather than with a duration.
     */
    public void saveAccessToken(AuthenticationResponse authenticationResponse) {

        if (authenticationResponse != null && authenticationResponse.getStatusCode() == 200) {

            AppSettings2.saveEncryptedString("access_token", authenticationResponse.getAccessToken());

            // the stored expiry time is 90% of the lifetime given by the server
            Date expiresIn = new Date();
            // expires_in is parsed as whole seconds, scaled by 0.9 and truncated: "3600" gives
            // 3240 seconds, so now plus 3,240,000 ms is stored. A value that is not numeric makes
            // Long.parseLong throw NumberFormatException.
            long seconds = (long) (Long.parseLong(authenticationResponse.getExpiresIn()) * 0.9);
            expiresIn.setTime(expiresIn.getTime() + (seconds * 1000));

            AppSettings2.saveLong("expires_in", expiresIn.getTime());
            AppSettings2.saveEncryptedString("refresh_token", authenticationResponse.getRefreshToken());

        }

    }

    /**
     * Uses the same 90% expiry rule as saveAccessToken, but under the client_credential keys, with
     * saveString rather than saveEncryptedString, and with no refresh token.
     */
    public void saveClientCredentialAccessToken(AuthenticationResponse authenticationResponse) {

        if (authenticationResponse != null && authenticationResponse.getStatusCode() == 200) {

            AppSettings2.saveString("client_credential_access_token", authenticationResponse.getAccessToken());

            // the stored expiry time is 90% of the lifetime given by the server
            Date expiresIn = new Date();
            long seconds = (long) (Long.parseLong(authenticationResponse.getExpiresIn()) * 0.9);
            expiresIn.setTime(expiresIn.getTime() + (seconds * 1000));

            AppSettings2.saveLong("client_credential_expires_in", expiresIn.getTime());

        }

    }

    @Override
    protected AuthenticationResponse doInBackground(LoginAuthentication... loginAuthentications) {

        request = loginAuthentications[0];
        return (AuthenticationResponse) request.send();

    }

    @Override
    protected void onPostExecute(AuthenticationResponse authenticationResponse) {

        super.onPostExecute(authenticationResponse);

        if (authenticationResponse != null) {

            if (authenticationResponse.getStatusCode() == 200) {

                // The grant type must equal "client_credentials" exactly; any other grant type is
                // saved under the user-token keys.
                if (request.getGrantType().equals("client_credentials"))
                    saveClientCredentialAccessToken(authenticationResponse);
                else
                    saveAccessToken(authenticationResponse);

                // The tokens are saved before the callback runs, so the callback can read them
                // from AppSettings2.
                onAuthenticationListener.onSuccess(authenticationResponse);

            } else {

                onAuthenticationListener.onFailure(authenticationResponse);


            }

        } else {

            // A null result is reported as onFailure(null), so callbacks must accept a null
            // response.
            onAuthenticationListener.onFailure(null);

        }


    }

}
