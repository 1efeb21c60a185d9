/*
 * Requests a one-time password for a mobile number by posting the number and a delivery method to
 * /v4/authentication/otp, then maps the reply to OtpResponse. The bearer token is the OTP token
 * given through setOtpToken, if one was set before send(). Otherwise it is the stored user access
 * token.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class AuthenticationViaOTP extends Request {

    final private String mobileNo;
    private String otpMethod;
    private String otpToken;

    /**
     * Defaults the delivery method to SMS. The two-argument constructor takes it from the caller,
     * and a null method there is added to the JSON as null.
     */
    public AuthenticationViaOTP(String mobileNo) {
        this.mobileNo = mobileNo;
        this.otpMethod = "SMS";
    }

    public AuthenticationViaOTP(String mobileNo, String otpMethod) {
        this.mobileNo = mobileNo;
        this.otpMethod = otpMethod;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, OtpResponse.class);
    }

    @Override
    public Response send() {

        Response response = null;

        try {
            String url = AppSettings2.getString("url", "");
            url += "/v4/authentication/otp";

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");

            // setOtpToken must be called before send() for this override to apply.
            if (otpToken != null)
                headers.put("Authorization", "Bearer " + otpToken);
            else
                headers.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", ""));

            headers.put("accept-language", AppSettings2.getString("language", ""));

            HttpRequester.getInstance().setHeaders(headers);

            JsonObject mobileNumber = new JsonObject();
            mobileNumber.addProperty("mobile_number", mobileNo);
            mobileNumber.addProperty("method", otpMethod);

            response = HttpRequester.getInstance().post(url, mobileNumber.toString());
            response = parseResponse(response);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        // Null when building the URL or headers, or the post itself, throws. Otherwise the raw
        // response is replaced by its parsed form.
        return response;
    }

    public void setOtpToken(String otpToken) {
        this.otpToken = otpToken;
    }
}
