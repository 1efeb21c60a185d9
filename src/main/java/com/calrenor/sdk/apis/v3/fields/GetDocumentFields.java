/*
 * Fetches the fields of one workflow document and returns them as a GetDocumentFieldsResponse, or
 * null if the request or the cast fails.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class GetDocumentFields extends Request {
    /**
     * Supplies the document ID for the URL; getDocument returns this same reference.
     */
    private GetWorkflowDetailsResponse.Documents document;

    public GetDocumentFields(String accessToken, GetWorkflowDetailsResponse.Documents document) {
        super(accessToken);

        this.document = document;
    }

    public GetWorkflowDetailsResponse.Documents getDocument() {
        return document;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, GetDocumentFieldsResponse.class);
    }

    @Override
    public Response send() {
        GetDocumentFieldsResponse output = null;
        try {
            // Path ends in /fields/0 and takes its ID from the document object, so a null document
            // throws here and send returns null.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + document.getDocumentId() + "/fields/0";

            HashMap<String, String> tempHeaders = assembleHeaders();
            // Adds x-base64 set to "false" to the map from assembleHeaders before it is handed to
            // the shared requester.
            tempHeaders.put("x-base64", "false");
            HttpRequester.getInstance().setHeaders(tempHeaders);
            // The cast expects parseResponse to yield a GetDocumentFieldsResponse; any other type
            // throws ClassCastException, which the catch logs.
            output = (GetDocumentFieldsResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return output;
    }
}
