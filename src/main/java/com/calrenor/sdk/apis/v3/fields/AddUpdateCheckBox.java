/*
 * Adds or updates a checkbox field on one document in a package by sending JSON to the server. The
 * constructor fixes the package, document, HTTP verb, field type and request body. send builds the
 * URL from the url setting, sets headers, serializes the body with Gson according to the verb, and
 * hands the reply to parseResponse, which shapes it as an AddFieldResponse. Any exception is
 * logged through printExceptionInDebug, and send then returns null.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.FieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

public class AddUpdateCheckBox extends Request {

    private final String documentId;
    private final FieldRequest fieldRequest;
    private final String verb;
    private final String fieldType;

    /**
     * For POST the request must be an AddFieldCheckBoxRequest and for PUT an
     * UpdateFieldCheckBoxRequest; otherwise the cast in send fails and send returns null.
     */
    public AddUpdateCheckBox(String packageId, String documentId, String verb, String fieldType, FieldRequest fieldRequest) {
        super(packageId);
        this.documentId = documentId;
        this.fieldRequest = fieldRequest;
        this.verb = verb;
        this.fieldType = fieldType;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, AddFieldResponse.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // Example: base setting B, package P1, document D1 and field type T give
            // B/v4/packages/P1/documents/D1/fields/T. An unset url setting defaults to empty and
            // leaves a bare path.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + this.documentId + "/fields/" + fieldType;
            // Headers go onto the requester returned by getInstance before the post or put call
            // that uses it.
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            Gson gson = new Gson();
            Response httpResponse;
            // The comparison is case-sensitive, so post or Put fall through to the null branch.
            if ("POST".equals(verb)) {
                // Gson.toJson(Object) serializes by the object's runtime class, so the cast
                // changes no output and only checks the type.
                String bodyJSON = gson.toJson((AddFieldCheckBoxRequest) fieldRequest);
                httpResponse = HttpRequester.getInstance().post(url, bodyJSON);
            } else if ("PUT".equals(verb)) {
                String bodyJSON = gson.toJson((UpdateFieldCheckBoxRequest) fieldRequest);
                httpResponse = HttpRequester.getInstance().put(url, bodyJSON);
            } else {
                // Any other verb sends nothing and passes null to parseResponse.
                httpResponse = null;
            }
            response = parseResponse(httpResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
