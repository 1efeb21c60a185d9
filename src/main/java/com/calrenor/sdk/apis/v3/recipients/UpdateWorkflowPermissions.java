/*
 * Writes the permissions of one workflow step with a PUT whose body is the whole
 * UpdateWorkflowPermissionsRequest serialized by Gson. The reply is read as a plain Response, and
 * any failure is logged and gives null.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowPermissionsRequest;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateWorkflowPermissions extends Request {

    private final UpdateWorkflowPermissionsRequest request;
    /**
     * An int here, while the matching read class takes the order as a string; both end up as the
     * same path segment.
     */
    private final int order;

    public UpdateWorkflowPermissions(String packageID, int order, UpdateWorkflowPermissionsRequest request) {
        super(packageID);
        this.order = order;
        this.request = request;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        return assembleResponse(baseResponse, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + order + "/permissions/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            // A default Gson leaves out null fields, so only fields that were set reach the
            // server; the security-access update serializes nulls instead.
            String json = new Gson().toJson(request);
            Response jsonResponse = HttpRequester.getInstance().put(url, json);
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
