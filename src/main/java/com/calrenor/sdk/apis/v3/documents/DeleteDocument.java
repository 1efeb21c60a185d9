/*
 * Deletes one document from a package with a DELETE request to its document URL and parses the
 * reply as a plain Response. Exceptions are printed through printExceptionInDebug and send then
 * returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * {@link Request} Class for deleting a Document
 */
public class DeleteDocument extends Request {
    private final String documentID;

    public DeleteDocument(final String pckgId, final String documentID) {
        // Assigns the inherited packageID field directly rather than passing it through a
        // superclass constructor, as the other requests do.
        this.packageID = pckgId;
        this.documentID = documentID;
    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response  deleteResponse = null;
        try {
            // For package "P1" and document "D7", this builds "/v4/packages/P1/documents/D7" after
            // the "url" setting.
            final String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID;

            // Assemble headers
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            // Send request
            final Response response = HttpRequester.getInstance().delete(url, null);

            // Parse response
            deleteResponse = parseResponse(response);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return deleteResponse;
    }
}
