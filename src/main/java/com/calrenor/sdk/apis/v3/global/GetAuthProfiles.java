/*
 * Loads the list of authentication profiles with a GET authorized by the client-token headers. The
 * body is a JSON array that parseProfiles decodes with Gson into AuthProfilesResponse items and
 * wraps in one AuthProfileListResponse carrying the HTTP status. send returns that wrapper, or
 * null when the body is null or empty or when any exception is caught and printed in debug.
 */
package com.calrenor.sdk.apis.v3.global;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfileListResponse;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetAuthProfiles extends Request {

    public GetAuthProfiles() {

    }

    @Override
    public Response parseResponse(Response apiresponse) {
        return null;
    }

    /**
     * A body such as [{...},{...}] becomes a two-item list; malformed JSON throws out of this
     * method, and send catches it.
     */
    public AuthProfileListResponse parseProfiles(Response apiresponse) {
        AuthProfilesResponse[] list = null;
        if (apiresponse.getJsonResponse() != null
                && !apiresponse.getJsonResponse().isEmpty()
                ) {
            Gson gson = new Gson();
            list = gson.fromJson(
                    apiresponse.getJsonResponse(),
                    AuthProfilesResponse[].class);
        }
        AuthProfileListResponse apiprosresponse = null;

        if (list != null) {
            // The array is copied into an ArrayList so the stored list can grow or shrink, unlike
            // the fixed-size view from Arrays.asList.
            List<AuthProfilesResponse> authProfilesResponseList = new ArrayList<>(Arrays.asList(list));
            apiprosresponse = new AuthProfileListResponse(authProfilesResponseList);
            apiprosresponse.setStatusCode(apiresponse.getStatusCode());
            apiprosresponse.setStatusMessage(apiresponse.getStatusMessage());


        }
        return apiprosresponse;

    }


    @Override
    public Response send() {

        AuthProfileListResponse apiresponse = null;

        try {

            String url = AppSettings2.getString("url", "") + "/v4/system/configurations/profiles/auth";

            HttpRequester.getInstance().setHeaders(this.assembleHeadersClientToken());

            Response response = HttpRequester.getInstance().get(url);
            apiresponse = parseProfiles(response);

        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return apiresponse;


    }

}
