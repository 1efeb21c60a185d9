package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Request to rename the document name within a package
 */
public class RenameDocument extends Request {
    private final String documentID;
    private final String documentName;

    /**
     * Initializes class for changing the name of a document.
     *
     * @param packageID ID of the package.
     * @param documentID ID of the document.
     * @param documentName New name of the document.
     */
    public RenameDocument(String packageID, String documentID, String documentName) {
        super(packageID);
        this.documentID = documentID;
        this.documentName = documentName;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID;
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject body = new JsonObject();
            body.addProperty("document_name", documentName);
            response = parseResponse(HttpRequester.getInstance().put(url, body.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }
}
