/*
 * Fetches signature settings with a GET and casts the parsed reply to SignatureSettingsResponse.
 * The request carries the common headers plus an x-base64 header set to "false". One constructor
 * takes no arguments and the other passes a string to Request.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class SignatureSettings extends Request {
    public SignatureSettings() {
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, SignatureSettingsResponse.class);
    }

    @Override
    public Response send() {
        SignatureSettingsResponse result = null;
        try {
            String requestLink = AppSettings2.getString("url", "");
            requestLink = requestLink + "/v4/settings/signatures/";

            HashMap<String, String> headers = assembleHeaders();
            // The map from assembleHeaders gets this extra entry before it is installed on the
            // shared requester, because get takes only the link and sends whatever headers were
            // set last.
            headers.put("x-base64", "false");
            HttpRequester.getInstance().setHeaders(headers);

            // If parseResponse hands back anything other than a SignatureSettingsResponse, the
            // cast throws, and the catch below turns that into a null result.
            result = (SignatureSettingsResponse) parseResponse(HttpRequester.getInstance().get(requestLink));
        } catch (Exception e) {
            // a failed request yields null
            printExceptionInDebug(e);
        }
        return result;
    }

    public SignatureSettings(String s) {
        super(s);
    }
}
