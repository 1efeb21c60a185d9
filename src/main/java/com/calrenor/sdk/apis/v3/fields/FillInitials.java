/*
 * Posts one initials image for a named field of a document, optionally asking for it to apply to
 * all, and returns the parsed Response, or null if anything throws.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class FillInitials extends Request {
    private final boolean applyToAll;
    /**
     * Not final, so setDocumentID can point the same request at another document before send
     * builds the URL.
     */
    private String documentID;
    private final String fieldName;
    /**
     * Sent as the "image" property exactly as given; no encoding is applied here.
     */
    private final String signatureImage;

    public FillInitials(String accessToken, String documentID, String fieldName, String signatureImage, boolean applyToAll) {
        super(accessToken);

        this.documentID = documentID;
        this.fieldName = fieldName;
        this.signatureImage = signatureImage;
        this.applyToAll = applyToAll;
    }

    public String getDocumentID() {
        return documentID;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response output = null;
        try {
            // Path ends in /initial, under the same packages/documents prefix that the field
            // requests use.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + this.documentID + "/initial";

            // Headers are set on the shared requester before the post that uses them.
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject body = new JsonObject();
            body.addProperty("field_name", fieldName);
            body.addProperty("image", signatureImage);
            body.addProperty("apply_to_all", applyToAll);

            // Uses POST, whereas FillFormFields saves values with PUT.
            output = parseResponse(HttpRequester.getInstance().post(url, body.toString()));
        } catch (Exception e) {
            // Errors are only logged, and the method then returns null.
            printExceptionInDebug(e);
        }
        return output;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }
}
