/*
 * Removes a named field from a document by sending a DELETE, with a JSON body naming the field, to
 * the document's fields URL, and parses the reply as a plain Response. Any exception is logged,
 * and send then returns null.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.JsonObject;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

public class DeleteDocumentField extends Request {
    private final String fieldName;
    private final String documentID;

    /**
     * Makes no explicit super call, so the superclass's no-argument constructor runs and packageID
     * is then assigned directly.
     */
    public DeleteDocumentField(String packageID, String documentId, String fieldName) {
        this.fieldName = fieldName;
        this.documentID = documentId;
        this.packageID = packageID;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + this.documentID + "/fields";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject json = new JsonObject();
            // The body is {"field_name": name}; the field to remove travels in the body, not in
            // the URL.
            json.addProperty("field_name", this.fieldName);

            response = parseResponse(HttpRequester.getInstance().delete(url, json.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
