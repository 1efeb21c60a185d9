/*
 * Registers a push-notification device token with the server by POSTing it, along with a fixed OS
 * type, to the user devices path, and returns the reply parsed as a plain Response. The token is
 * fixed at construction and exposed through getDeviceToken. On any exception send logs it through
 * printExceptionInDebug and returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class DeviceRegistrationPushNotification extends Request {
    private final String deviceToken;

    public DeviceRegistrationPushNotification(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response createUserResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/users/notifications/devices";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("device_token", deviceToken);
            // The OS type is hard-coded, so every registration made through this class reports
            // "ANDROID" whatever the device.
            jsonObject.addProperty("os_type", "ANDROID");
            createUserResponse = parseResponse(HttpRequester.getInstance().post(serviceEndpoint, jsonObject.toString()));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return createUserResponse;

    }
}
