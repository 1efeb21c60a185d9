/*
 * Requests the fields of one document with a GET on "/v2/documents/{packageID}/fields/" and parses
 * the reply into a FieldsResponse. send returns null when the request, the parsing or the cast
 * throws, after the exception is passed to printExceptionInDebug.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.FieldsResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Document fields.
 */

public class Fields extends Request {

    private final int width;
    private final int height;

    public Fields(String packageID, int width, int height) {
        // The package id is handed to the superclass, and send reads it back as packageID when it
        // builds the path.
        super(packageID);
        this.width = width;
        this.height = height;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, FieldsResponse.class);
    }

    @Override
    public Response send() {
        FieldsResponse fieldsResponse = null;
        try {
            // For packageID "abc", this yields the base URL plus "/v2/documents/abc/fields/".
            String url = AppSettings2.getString("url", "") + "/v2/documents/" + packageID + "/fields/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            fieldsResponse = (FieldsResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return fieldsResponse;
    }
}
