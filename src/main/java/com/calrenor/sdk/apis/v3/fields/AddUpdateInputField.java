/*
 * Adds or updates a text-input field on a document. One constructor takes an
 * AddFieldTextBoxRequest for creating, and the other takes an UpdateInputFieldRequest for
 * changing. send joins the configured base address with the package, document and field-type path,
 * sets headers, posts or puts the stored body as JSON according to the verb, and parses the reply
 * into an AddFieldResponse. It returns null when any step throws.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.Gson;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateInputFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

public class AddUpdateInputField extends Request {

    private final String documentId;
    /**
     * Exactly one of these is non-null after construction, but send chooses which to serialize by
     * the verb, not by which one is set.
     */
    private AddFieldTextBoxRequest addFieldTextBoxRequest;
    private UpdateInputFieldRequest updateFieldTextBoxRequest;
    private final String verb;
    private final String fieldType;

    /**
     * Use with POST; the update body stays null.
     */
    public AddUpdateInputField(String packageId, String documentId, String verb, String fieldType, AddFieldTextBoxRequest addFieldTextBoxRequest) {
        super(packageId);
        this.documentId = documentId;
        this.addFieldTextBoxRequest = addFieldTextBoxRequest;
        this.verb = verb;
        this.fieldType = fieldType;
    }

    /**
     * Use with PUT; the add body stays null.
     */
    public AddUpdateInputField(String packageId, String documentId, String verb, String fieldType, UpdateInputFieldRequest updateFieldTextBoxRequest) {
        super(packageId);
        this.documentId = documentId;
        this.updateFieldTextBoxRequest = updateFieldTextBoxRequest;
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
            // Example: package P1, document D1 and field type T give base +
            // /v4/packages/P1/documents/D1/fields/T; the identifiers go in as given, with no URL
            // encoding.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + this.documentId + "/fields/" + fieldType;
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            Gson gson = new Gson();
            Response httpResponse;
            if ("POST".equals(verb)) {
                // Gson writes a null body as the text null, which happens when this branch runs
                // after the update constructor.
                String bodyJSON = gson.toJson(addFieldTextBoxRequest);
                httpResponse = HttpRequester.getInstance().post(url, bodyJSON);
            } else if ("PUT".equals(verb)) {
                String bodyJSON = gson.toJson(updateFieldTextBoxRequest);
                httpResponse = HttpRequester.getInstance().put(url, bodyJSON);
            } else {
                // No request is sent for other verbs, and parseResponse then gets null.
                httpResponse = null;
            }
            response = parseResponse(httpResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
