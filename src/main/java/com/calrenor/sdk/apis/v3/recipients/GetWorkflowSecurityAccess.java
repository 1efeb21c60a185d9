/*
 * Reads the access settings of one workflow step, chosen by order, with a GET. parseResponse
 * builds the typed response itself rather than through assembleResponse: an empty body yields a
 * blank GetWorkflowSecurityAccessResponse, otherwise Gson fills one. The HTTP status is copied on
 * in both cases.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowSecurityAccessResponse;
import com.calrenor.sdk.http.HttpRequester;

public class GetWorkflowSecurityAccess extends Request {

    private final String order;

    public GetWorkflowSecurityAccess(String packageID, String order) {
        super(packageID);
        this.order = order;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        // Defaulting to an empty object of the typed class keeps the cast in send valid when the
        // body is empty.
        Response response = new GetWorkflowSecurityAccessResponse();
        if (baseResponse.getJsonResponse() != null && !baseResponse.getJsonResponse().isEmpty()) {
            response = new Gson().fromJson(baseResponse.getJsonResponse(), GetWorkflowSecurityAccessResponse.class);
        }
        // Status code and message come from the raw reply on both branches.
        response.setStatusCode(baseResponse.getStatusCode());
        response.setStatusMessage(baseResponse.getStatusMessage());
        return response;
    }

    @Override
    public Response send() {
        GetWorkflowSecurityAccessResponse response = null;
        try {
            // For package P and order 1 the path ends /v4/packages/P/workflow/1/access.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + order + "/access";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            Response jsonResponse = HttpRequester.getInstance().get(url);
            response = (GetWorkflowSecurityAccessResponse) parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
