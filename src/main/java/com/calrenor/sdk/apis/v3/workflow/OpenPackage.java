/*
 * Opens a package with a GET to /v4/packages/{id}/open. It sends the standard headers plus an
 * inbox folder header and, when set, a password and a one-time code. setPassword and setOtp must
 * be called before send for their values to be included. The reply is parsed into a plain
 * Response, or send returns null on any exception.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class OpenPackage extends Request {
    private final String mPackageId;
    private String password;
    private String otp;

    public OpenPackage(String packageID) {
        mPackageId = packageID;
    }

    public String getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "");
            url += "/v4/packages/" + mPackageId + "/open";

            HashMap<String, String> headers = assembleHeaders();
            headers.put("x-folder", "inbox");
            // Only null skips these headers; an empty string is still sent as x-password or x-otp.
            if (this.password != null)
                headers.put("x-password", this.password);
            if (this.otp != null)
                headers.put("x-otp", this.otp);
            HttpRequester.getInstance().setHeaders(headers);
            response = parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
