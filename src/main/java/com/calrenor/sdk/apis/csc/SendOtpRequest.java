/*
 * Asks the service to send a one-time password for a single credential. send() builds the
 * credentials/sendOTP URL from AppConfig's base URL, installs JSON headers on the shared
 * HttpRequester singleton, posts a body holding only credentialID, and passes the raw reply to
 * parseResponse, which maps it onto a plain Response.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

public class SendOtpRequest extends Request {
    private String credentialId;

    public SendOtpRequest(String credentialId) {
        setCredentialId(credentialId);
    }

    @Override
    public Response parseResponse(Response baseResp) {
        return super.assembleResponse(baseResp, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppConfig.getBaseUrl() + "credentials/sendOTP";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", AppConfig.getWebsocketUrl());
            HttpRequester.getInstance().setHeaders(headers);
            JSONObject obj = new JSONObject();
            obj.put("credentialID", credentialId);
            Response rawResponse = HttpRequester.getInstance().post(url, obj.toString());
            response = parseResponse(rawResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        // Null here means building, posting or parsing threw and the exception was only printed in
        // debug mode, so callers must check before use.
        return response;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }
}
