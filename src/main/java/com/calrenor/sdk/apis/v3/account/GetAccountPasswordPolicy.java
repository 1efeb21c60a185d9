/*
 * Asks the server for the password policy that applies to a given email by POSTing {"user_email":
 * ...} to the account password-policy path, and parses the reply into a
 * GetAccountPasswordPolicyResponse. The email is supplied at construction and sent as given. On
 * any exception send logs it through printExceptionInDebug and returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class GetAccountPasswordPolicy extends Request {
    private final String userEmail;

    public GetAccountPasswordPolicy(String strEmail) {
        this.userEmail = strEmail;


    }


    @Override
    public GetAccountPasswordPolicyResponse parseResponse(final Response response) {
        return (GetAccountPasswordPolicyResponse) assembleResponse(response, GetAccountPasswordPolicyResponse.class);
    }

    @Override
    public GetAccountPasswordPolicyResponse send() {
        GetAccountPasswordPolicyResponse response = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/account/password_policy";
            HashMap<String, String> headers = assembleHeaders();
            HttpRequester.getInstance().setHeaders(headers);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_email", userEmail);
            // Using POST lets the email travel in the JSON body instead of in the URL, even though
            // the call only reads a policy.
            response = parseResponse(HttpRequester.getInstance().post(serviceEndpoint, jsonObject.toString()));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return response;

    }
}
