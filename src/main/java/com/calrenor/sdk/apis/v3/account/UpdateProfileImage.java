/*
 * Uploads a new profile photo by PUTting the string given at construction as {"photo": ...} to the
 * same base64 photo path that ProfileImage reads with GET. The reply is parsed into a plain
 * Response. On any exception send logs it and returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateProfileImage extends Request {
    private final String base64Image;

    public UpdateProfileImage(String base64Image) {
        this.base64Image = base64Image;
    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response updateProfileImageResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/settings/profile/general/photo/base64";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject jsonObject = new JsonObject();
            // The string passed in is embedded exactly as it is; no encoding or size check happens
            // in this class.
            jsonObject.addProperty("photo", base64Image);
            updateProfileImageResponse = parseResponse(HttpRequester.getInstance().put(serviceEndpoint, jsonObject.toString()));

        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return updateProfileImageResponse;

    }
}
