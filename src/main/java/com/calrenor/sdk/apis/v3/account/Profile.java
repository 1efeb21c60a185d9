/*
 * Reads the user's profile with a GET to the settings profile path and decodes it with Gson into a
 * ProfileResponse. A job title or company name missing from the "general" section becomes an empty
 * string, so callers can read them without null checks. A temporary access token, when set with
 * setTempAccessToken before send, overrides the Authorization header. Exceptions are logged and
 * send returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class Profile extends Request {

    public void setTempAccessToken(String tempAccessToken) {
        this.tempAccessToken = tempAccessToken;
    }

    private String tempAccessToken;

    @Override
    public Response parseResponse(final Response response) {
        // The default instance keeps a status on empty bodies; Gson can still replace it with
        // null, for example for a literal "null" body, which is why the later check exists.
        ProfileResponse profileResponseResponse = new ProfileResponse();
        Gson gson = new Gson();

        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            profileResponseResponse = gson.fromJson(response.getJsonResponse(), ProfileResponse.class);
            if (profileResponseResponse != null && profileResponseResponse.getGeneral() != null) {
                if (profileResponseResponse.getGeneral().getJobTitle() == null)
                    profileResponseResponse.getGeneral().setJobTitle("");
                if (profileResponseResponse.getGeneral().getCompanyName() == null)
                    profileResponseResponse.getGeneral().setCompanyName("");
            }
        }
        // When decoding gave null, no status is attached and null is returned.
        if (profileResponseResponse != null) {
            profileResponseResponse.setStatusCode(response.getStatusCode());
            profileResponseResponse.setStatusMessage(response.getStatusMessage());
        }

        return profileResponseResponse;
    }

    @Override
    public Response send() {
        ProfileResponse profileResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/settings/profile";
            HashMap<String, String> headers = assembleHeaders();
            if (tempAccessToken != null) {
                headers.put("Authorization", "Bearer " + tempAccessToken);
            }
            HttpRequester.getInstance().setHeaders(headers);
            // The cast holds because parseResponse here only ever returns a ProfileResponse or
            // null.
            profileResponse = (ProfileResponse) parseResponse(HttpRequester.getInstance().get(serviceEndpoint));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return profileResponse;
    }
}
