/*
 * Requests an OTP for signing one field of a document in a package. send posts the field name and
 * the delivery method to the OTP path of that document, and parseResponse narrows the reply to
 * OtpResponse. The method is "SMS" unless the four-argument constructor gives another.
 */
package com.calrenor.sdk.apis.v3.permissions;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.http.HttpRequester;

public class SignatureOtp extends Request {
    private final String otpMethod;
    /**
     * Mutable through setDocumentId. send reads it when building the URL, so a change made before
     * send addresses the other document.
     */
    private String documentId;
    private final String fieldName;

    public SignatureOtp(String packageID, String documentID, String fieldName) {
        super(packageID);
        this.documentId = documentID;
        this.fieldName = fieldName;
        this.otpMethod = "SMS";
    }

    public String getDocumentId() {
        return documentId;
    }

    @Override
    public Response send() {
        OtpResponse response = null;
        try {
            // For example, package "p1" and document "d9" give
            // .../v4/packages/p1/documents/d9/otp.
            String url = AppSettings2.getString("url", "")
                    + "/v4/packages" + "/" + packageID + "/documents" + "/" + documentId + "/" + "otp";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject json = new JsonObject();
            // The field name travels in the body, not in the path, so one URL serves every field
            // of the document.
            json.addProperty("field_name", fieldName);
            json.addProperty("method", otpMethod);

            response = parseResponse(HttpRequester.getInstance().post(url, json.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    @Override
    public OtpResponse parseResponse(Response response) {
        // The cast relies on assembleResponse returning an instance of the class it is passed.
        return (OtpResponse) assembleResponse(response, OtpResponse.class);
    }

    public SignatureOtp(String packageID, String documentID, String fieldName, String otpMethod) {
        super(packageID);
        this.documentId = documentID;
        this.fieldName = fieldName;
        this.otpMethod = otpMethod;
    }
}
