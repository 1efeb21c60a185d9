/*
 * Deletes one document on the server by sending a DELETE to "/v2/documents/" followed by the id
 * taken from the DocumentResponse given to the constructor. The reply is parsed into a plain
 * Response, so only the common status fields are available. Any exception ends in a null result.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Delete document
 */

public class DeleteDocument extends Request {

    private final DocumentResponse documentResponse;

    public DeleteDocument(DocumentResponse documentResponse) {
        this.documentResponse = documentResponse;
    }

    public DocumentResponse getDocumentResponse() {
        return documentResponse;
    }

    @Override
    public Response parseResponse(Response response) {
        // No typed body is expected from a delete, so the base Response class is used as the
        // target.
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response deleteResponse = null;
        try {
            // A null documentResponse throws a NullPointerException here, and the catch turns that
            // into a null result.
            String url = AppSettings2.getString("url", "") + "/v2/documents/" + documentResponse.getDocumentId();
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            deleteResponse = parseResponse(HttpRequester.getInstance().delete(url, null));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return deleteResponse;
    }
}
