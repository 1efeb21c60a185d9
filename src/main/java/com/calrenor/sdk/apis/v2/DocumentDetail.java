/*
 * Loads the details of one document with a GET on "/v2/documents/{packageID}/details" and parses
 * the reply into a DocumentDetailResponse. send returns it typed only as Response, and returns
 * null after any exception.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentDetailResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Document detail api.
 */

public class DocumentDetail extends Request {

    public DocumentDetail(String packageID) {
        // The id is stored by the superclass, and send reads it back as packageID to build the
        // path.
        super(packageID);
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, DocumentDetailResponse.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // With packageID "abc", the request goes to the base URL plus
            // "/v2/documents/abc/details".
            String url = AppSettings2.getString("url", "") + "/v2/documents/" + packageID + "/details";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
