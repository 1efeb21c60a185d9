/*
 * Updates a package's workflow settings with a PUT, in one of two modes chosen by message. A
 * non-null message sends only that message; otherwise the workflow type and continue-on-decline
 * flag are sent. The reply is read as a plain Response, and any failure makes send return null.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateWorkflowDetails extends Request {

    private final String workflowType;
    private final boolean isContinueOnDecline;
    private final String message;

    public UpdateWorkflowDetails(String packageID, String workflowType, boolean isContinueOnDecline, String message) {
        super(packageID);
        this.workflowType = workflowType;
        this.isContinueOnDecline = isContinueOnDecline;
        this.message = message;
    }

    /**
     * Exposes the message that decides which mode send uses.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        return assembleResponse(baseResponse, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject json = new JsonObject();
            // With message "Please sign" the body is {"message":"Please sign"} and the type and
            // flag are ignored; with a null message the body holds workflow_type and
            // continue_on_decline instead.
            if (message != null) {
                json.addProperty("message", message);
            } else {
                json.addProperty("workflow_type", workflowType);
                json.addProperty("continue_on_decline", isContinueOnDecline);
            }
            Response jsonResponse = HttpRequester.getInstance().put(url, json.toString());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
