/*
 * Adds or updates a document field of a given type through one request object. The constructor
 * takes either an add body or an update body, and send posts the add body or puts the update body
 * to the document's field URL for that type. parseResponse shapes the reply as an
 * AddFieldResponse. Failures are logged, and send then returns null.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

public class AddUpdateField extends Request {

    private final String documentId;
    /**
     * Only one of these two is set, by whichever constructor ran; the other stays null.
     */
    private AddFieldRequest addFieldRequest;
    private UpdateFieldRequest updateFieldRequest;
    private final String verb;
    private final String fieldType;

    /**
     * Pair this constructor with verb POST; with PUT, send would serialize the unset update body.
     */
    public AddUpdateField(String packageId, String documentId, String verb, String fieldType, AddFieldRequest addFieldRequest) {
        super(packageId);
        this.documentId = documentId;
        this.addFieldRequest = addFieldRequest;
        this.verb = verb;
        this.fieldType = fieldType;
    }

    /**
     * Pair this constructor with verb PUT; it mirrors the one above.
     */
    public AddUpdateField(String packageId, String documentId, String verb, String fieldType, UpdateFieldRequest updateFieldRequest) {
        super(packageId);
        this.documentId = documentId;
        this.updateFieldRequest = updateFieldRequest;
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
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + this.documentId + "/fields/" + fieldType;
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            Gson gson = new Gson();
            Response httpResponse;
            if ("POST".equals(verb)) {
                // Gson writes a null source as the text null, so a mismatched verb and constructor
                // sends that as the body instead of failing.
                String bodyJSON = gson.toJson(addFieldRequest);
                httpResponse = HttpRequester.getInstance().post(url, bodyJSON);
            } else if ("PUT".equals(verb)) {
                String bodyJSON = gson.toJson(updateFieldRequest);
                httpResponse = HttpRequester.getInstance().put(url, bodyJSON);
            } else {
                // Unknown or differently cased verbs skip the request and parse a null reply.
                httpResponse = null;
            }
            response = parseResponse(httpResponse);
        } catch (Exception e) {
            // Exceptions from URL building, serializing, the request or parsing land here;
            // response stays null, and send returns that.
            printExceptionInDebug(e);
        }
        return response;
    }
}
