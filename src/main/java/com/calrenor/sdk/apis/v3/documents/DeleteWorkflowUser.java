/*
 * Deletes the workflow recipient at a given order position with a DELETE request and parses the
 * reply as a plain Response. Exceptions are printed through printExceptionInDebug and send then
 * returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * {@link Request} Class for deleting a recipient in Workflow
 */
public class DeleteWorkflowUser extends Request {
    /**
     * The recipient's position in the workflow, placed as the last segment of the URL path.
     */
    private final int order;

    public DeleteWorkflowUser(final String packageID, final int order) {
        super(packageID);
        this.order = order;
    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response deleteResponse = null;
        try {
            // Url of the workflow recipient to delete
            final String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + order;

            // Assemble headers
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            // Send Request
            final Response response = HttpRequester.getInstance().delete(url, null);

            // Parse response
            deleteResponse = parseResponse(response);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        // Null when any step threw.
        return deleteResponse;
    }
}
