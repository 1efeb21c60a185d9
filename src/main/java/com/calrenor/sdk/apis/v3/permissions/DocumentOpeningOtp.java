/*
 * Requests an OTP to be sent for opening a package at one workflow step. The URL is built from the
 * inherited packageID and the order. The body is {"method": ...}, and the password and OTP held by
 * PendingViewer are added as headers when they are present. The reply is narrowed to OtpResponse.
 */
package com.calrenor.sdk.apis.v3.permissions;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

/**
 * Holds the delivery method. It is "SMS" unless the three-argument constructor supplies another
 * value.
 */
public class DocumentOpeningOtp extends Request {
    private final String otpMethod;
    /**
     * Not final, and it is read only in send, so setOrder before send changes which step is
     * addressed.
     */
    private String order;

    public DocumentOpeningOtp(String packageID, String order) {
        super(packageID);
        this.order = order;
        this.otpMethod = "SMS";
    }

    public String getOrder() {
        return order;
    }

    @Override
    public Response send() {
        OtpResponse response = null;
        try {
            // For example, packageID "p1" and order "3" give
            // .../v4/packages/p1/workflow/3/authentication/otp.
            String url = AppSettings2.getString("url", "")
                    + "/v4/packages" + "/" + packageID + "/workflow/" + order + "/authentication" + "/otp";
            HashMap<String, String> map = assembleHeaders();
            // Each header is added only when PendingViewer returns a non-null value, so a step
            // with neither value sends neither header.
            if (PendingViewer.getAccessPassword() != null) {
                map.put("x-password", PendingViewer.getAccessPassword());
            }
            if (PendingViewer.getAccessOtp() != null) {
                map.put("x-otp", PendingViewer.getAccessOtp());
            }
            HttpRequester.getInstance().setHeaders(map);
            JsonObject json = new JsonObject();
            json.addProperty("method", otpMethod);

            response = parseResponse(HttpRequester.getInstance().post(url, json.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public OtpResponse parseResponse(Response response) {
        // The cast relies on assembleResponse returning an instance of the class it is passed.
        return (OtpResponse) assembleResponse(response, OtpResponse.class);
    }

    public DocumentOpeningOtp(String packageID, String order, String otpMethod) {
        super(packageID);
        this.order = order;
        this.otpMethod = otpMethod;
    }
}
