/*
 * Lists the users in a document's workflow with a GET on
 * "/v2/documents/{packageID}/workflow/users" and parses the reply into a UsersWorkFlowResponse.
 * The result is returned typed as Response, and it is null whenever the request or the parsing
 * throws.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.UsersWorkFlowResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Get users workflow
 */

public class UserWorkFlow extends Request {

    public UserWorkFlow(String packageID) {
        super(packageID);
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, UsersWorkFlowResponse.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // For packageID "abc", the request goes to the base URL plus
            // "/v2/documents/abc/workflow/users".
            String url = AppSettings2.getString("url", "") + "/v2/documents/" + packageID + "/workflow/users";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
