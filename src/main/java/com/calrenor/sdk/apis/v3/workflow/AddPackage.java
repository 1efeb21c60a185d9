/*
 * Creates a workflow package. send builds a JSON body and posts it to the configured base URL plus
 * /v4/packages, then turns the reply into an AddPackageResponse through parseResponse. Any
 * exception along the way goes to printExceptionInDebug, and send then returns null.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.JsonObject;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

public class AddPackage extends Request {
    private final String workflowMode;

    public AddPackage(String workflowMode) {
        this.workflowMode = workflowMode;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, AddPackageResponse.class);
    }

    @Override
    public AddPackageResponse send() {
        AddPackageResponse response = null;
        try {
            String url = AppSettings2.getString("url", "");
            url += "/v4/packages";

            HttpRequester.getInstance().setHeaders(assembleHeaders());
            // With workflowMode "x" the body is {"package_name":"","workflow_mode":"x"}. The
            // package name is always sent empty, so only workflow_mode varies between calls.
            JsonObject jObject = new JsonObject();
            jObject.addProperty("package_name", "");
            jObject.addProperty("workflow_mode", workflowMode);

            // The cast relies on parseResponse asking assembleResponse for
            // AddPackageResponse.class. If it fails, the exception is caught below and null is
            // returned.
            response = (AddPackageResponse) parseResponse(HttpRequester.getInstance().post(url, jObject.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
