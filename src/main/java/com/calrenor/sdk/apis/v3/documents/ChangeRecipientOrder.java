/*
 * Moves a workflow recipient from one position to another with a PUT request. The current position
 * goes in the URL and the target position goes in the JSON body. Exceptions are printed through
 * printExceptionInDebug and send then returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * {@link Request} Class for changing the order of recipient
 */
public class ChangeRecipientOrder extends Request {
    /**
     * Names the recipient by its current slot in the path, while orderID is the slot it should
     * move to.
     */
    private final int previousOrderID;
    private final int orderID;

    public ChangeRecipientOrder(final String pckgID, final int previousOrderID, final int orderID) {
        super(pckgID);
        this.previousOrderID = previousOrderID;
        this.orderID = orderID;
    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response  postResponse = null;
        try {
            // For package "P1" moving from 2 to 1, this builds
            // "/v4/packages/P1/workflow/2/reorder" and sends the body {"order":1}.
            final String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow/" + previousOrderID + "/reorder";

            // Assemble headers
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            // Assemble Body
            JsonObject orderIndex = new JsonObject();
            orderIndex.addProperty("order", orderID);

            // Send request
            final Response response = HttpRequester.getInstance().put(url, orderIndex.toString());

            // Parse response
            postResponse = parseResponse(response);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        // Null when any step in the try block threw.
        return postResponse;
    }
}
