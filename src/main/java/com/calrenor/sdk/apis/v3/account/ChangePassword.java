/*
 * Sends a password change for the signed-in user as a JSON PUT to the profile password path under
 * the configured base URL, and turns the reply into an AuthenticationResponse. The email comes
 * from the stored "user_name" setting rather than from the constructor, so only the old and new
 * passwords travel with the object. Any exception during the call is passed to
 * printExceptionInDebug, and send then returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.HttpRequester;

public class ChangePassword extends Request {
    private final String oldPassword;
    private final String newPassword;

    public ChangePassword(String strOldPassword, String strNewPassword) {
        this.oldPassword = strOldPassword;
        this.newPassword = strNewPassword;


    }

    @Override
    public AuthenticationResponse parseResponse(final Response response) {
        return (AuthenticationResponse) assembleResponse(response, AuthenticationResponse.class);

    }

    @Override
    public AuthenticationResponse send() {
        AuthenticationResponse authenticationResponse = null;
        try {
            // When "url" is unset the base defaults to an empty string, which leaves only the bare
            // path "/v4/settings/profile/password".
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/settings/profile/password";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_email", AppSettings2.getString("user_name", ""));
            jsonObject.addProperty("user_old_password", oldPassword);
            jsonObject.addProperty("user_new_password", newPassword);
            authenticationResponse = parseResponse(HttpRequester.getInstance().put(serviceEndpoint, jsonObject.toString()));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return authenticationResponse;


    }
}
