package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.SigningStatusResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Request to obtain the signing status of the signature field.
 */
public class SigningStatus extends Request {
    private String documentID;
    private String fieldName;

    /**
     * Initializes class for getting signature status of the signature field.
     *
     * @param packageID ID of the package.
     * @param documentID ID of the document.
     * @param fieldName Name of the signature field.
     */
    public SigningStatus(String packageID, String documentID, String fieldName) {
        super(packageID);
        this.documentID = documentID;
        this.fieldName = fieldName;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, SigningStatusResponse.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/field/status";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject body = new JsonObject();
            body.addProperty("field_name", fieldName);
            response = parseResponse(HttpRequester.getInstance().post(url, body.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }
}
