/*
 * Moves one document of a package to a new position by sending a PUT request. The document ID goes
 * in the URL and the new position goes in the JSON body. Exceptions are printed through
 * printExceptionInDebug and send then returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * {@link Request} Class for changing the order of the Document
 */
public class ChangeDocumentOrder extends Request {
    private final String documentID;
    private final int orderID;

    public ChangeDocumentOrder(final String pckgID, final String documentID, final int orderID) {
        super(pckgID);
        this.documentID = documentID;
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
            // For package "P1" and document "D7", this builds
            // "/v4/packages/P1/documents/D7/reorder" after the "url" setting.
            final String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/reorder";

            // Assemble headers
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            // Assemble Body
            JsonObject orderIndex = new JsonObject();
            // The position is written as a JSON number, so orderID 3 gives the body {"order":3}.
            orderIndex.addProperty("order", orderID);

            // Send request
            final Response response = HttpRequester.getInstance().put(url, orderIndex.toString());

            // Parse response
            postResponse = parseResponse(response);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        // Null when building, sending or parsing threw.
        return postResponse;
    }
}
