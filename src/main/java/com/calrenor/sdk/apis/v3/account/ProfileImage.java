/*
 * Downloads the user's profile photo with a GET to the base64 photo path and parses the reply into
 * a ProfileImageResponse through assembleResponse. Only the default headers are sent; any
 * exception is logged and send returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.ProfileImageResponse;
import com.calrenor.sdk.http.HttpRequester;

public class ProfileImage extends Request {

    @Override
    public ProfileImageResponse parseResponse(final Response response) {
        return (ProfileImageResponse) assembleResponse(response, ProfileImageResponse.class);
    }

    @Override
    public ProfileImageResponse send() {
        ProfileImageResponse profileImageResponse = null;
        try {
            // UpdateProfileImage writes to this same path with PUT.
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/settings/profile/general/photo/base64";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            profileImageResponse = parseResponse(HttpRequester.getInstance().get(serviceEndpoint));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return profileImageResponse;

    }
}
