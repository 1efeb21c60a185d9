package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.UploadLibraryDocumentResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Request to upload document from the library in a package.
 */
public class UploadLibraryDocument extends Request {
    private final String documentID;

    /**
     * Initializes class for uploading document from library to the package.
     * @param packageID ID of the package.
     * @param documentID ID of the document in library.
     */
    public UploadLibraryDocument(String packageID, String documentID) {
        this.packageID = packageID;
        this.documentID = documentID;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, UploadLibraryDocumentResponse.class);
    }

    @Override
    public UploadLibraryDocumentResponse send() {
        UploadLibraryDocumentResponse response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/library/" + documentID;
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonElement body = new JsonObject();
            response = (UploadLibraryDocumentResponse) parseResponse(HttpRequester.getInstance().post(url, body.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }

}
