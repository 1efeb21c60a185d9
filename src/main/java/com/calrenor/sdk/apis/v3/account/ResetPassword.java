/*
 * Sets a new password for an account identified by email, sending the email, the new password and
 * a security question and answer as a JSON PUT to the account new-password path. The reply is
 * parsed into an AuthenticationResponse. Unlike ChangePassword, no old password is sent, and the
 * email comes from the constructor rather than from stored settings. All four values are fixed at
 * construction and passed through as given. Any exception during send is logged and null is
 * returned.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.HttpRequester;

public class ResetPassword extends Request {
    private final String strEmail;
    private final String strPassword;
    private final String strSecurityQuestion;
    private final String strSecurityAnswer;

    public ResetPassword(String strEmail, String strPassword,
                         String strSecurityQuestion, String strSecurityAnswer) {
        this.strEmail = strEmail;
        this.strPassword = strPassword;
        this.strSecurityQuestion = strSecurityQuestion;
        this.strSecurityAnswer = strSecurityAnswer;

    }


    @Override
    public AuthenticationResponse parseResponse(final Response response) {
        return (AuthenticationResponse) assembleResponse(response, AuthenticationResponse.class);
    }

    @Override
    public AuthenticationResponse send() {
        AuthenticationResponse authenticationResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/account/password/new";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            // The body uses the keys "password", "security_question" and "security_answer", not
            // the "user_"-prefixed password keys that ChangePassword sends.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_email", strEmail);
            jsonObject.addProperty("password", strPassword);
            jsonObject.addProperty("security_question", strSecurityQuestion);
            jsonObject.addProperty("security_answer", strSecurityAnswer);
            authenticationResponse = parseResponse(HttpRequester.getInstance().put(serviceEndpoint, jsonObject.toString()));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return authenticationResponse;

    }
}
