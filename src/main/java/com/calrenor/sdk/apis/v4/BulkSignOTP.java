/*
 * Requests a one-time password for bulk signing by posting {"method": otpMethod} to
 * /v4/packages/sign/otp under the configured base URL, then parses the reply into an OtpResponse.
 * The no-argument constructor sets the method to "SMS".
 */
package com.calrenor.sdk.apis.v4;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.http.HttpRequester;

public class BulkSignOTP extends Request {

    final String otpMethod;

    public BulkSignOTP() {
        this.otpMethod = "SMS";
    }

    public BulkSignOTP(String otpMethod) {
        this.otpMethod = otpMethod;
    }

    @Override
    public Response send() {
        OtpResponse oTpResponse = null;
        try {
            String url;
            String baseUrl = AppSettings2.getString("url", "");
            url = baseUrl + "/v4/packages/sign/otp";
            // Headers go onto the instance returned by getInstance before the post on that same
            // instance, so this step must stay ahead of the post.
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject bodyRequest = new JsonObject();
            bodyRequest.addProperty("method", otpMethod);
            String body = bodyRequest.toString();

            oTpResponse = (OtpResponse) parseResponse(HttpRequester.getInstance().post(url, body));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        // Stays null when building, sending or parsing throws, because the exception is only
        // printed.
        return oTpResponse;
    }

    @Override
    public OtpResponse parseResponse(Response response) {
        return (OtpResponse) assembleResponse(response, OtpResponse.class);
    }
}
