/*
 * Writes the authentication settings of one workflow step with a PUT of the serialized
 * UpdateWorkflowSecurityAccessRequest to the step's authentication path. The reply is read as a
 * plain Response, and any failure is logged and gives null.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.GsonBuilder;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowSecurityAccessRequest;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateWorkflowSecurityAccess extends Request {

    private final UpdateWorkflowSecurityAccessRequest request;
    private final int order;

    public UpdateWorkflowSecurityAccess(String packageID, int order, UpdateWorkflowSecurityAccessRequest request) {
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
            // For package P and order 2 the path ends /workflow/2/authentication/; the read class
            // uses /access instead.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + order + "/authentication/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            // serializeNulls writes unset fields as explicit JSON null, so every field of the
            // request is in the body rather than being dropped.
            String json = new GsonBuilder()
                    .serializeNulls()
                    .create()
                    .toJson(request);
            Response jsonResponse = HttpRequester.getInstance().put(url, json);
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
