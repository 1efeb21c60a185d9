/*
 * Reads the permissions of one workflow step, chosen by its order, with a GET and maps the reply
 * into a GetWorkflowPermissionsResponse through assembleResponse; any failure is logged and send
 * returns null.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;
import com.calrenor.sdk.http.HttpRequester;

public class GetWorkflowPermissions extends Request {

    /**
     * Kept as a string and pasted into the path; the matching update class takes the order as an
     * int.
     */
    private final String order;

    public GetWorkflowPermissions(String packageID, String order) {
        super(packageID);
        this.order = order;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        return assembleResponse(baseResponse, GetWorkflowPermissionsResponse.class);
    }

    @Override
    public Response send() {
        GetWorkflowPermissionsResponse response = null;
        try {
            // For package P and order 2 the path ends /v4/packages/P/workflow/2/permissions/, with
            // a trailing slash.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + order + "/permissions/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            Response jsonResponse = HttpRequester.getInstance().get(url);
            response = (GetWorkflowPermissionsResponse) parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
