package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Request to update certify policy of the document. You can enable the signer to certify the document.
 */
public class UpdateDocumentCertifyPolicy extends Request {
    private final String documentID;
    private final String permission;
    private final boolean isCertifyDocument;
    private final boolean isLocked;

    /**
     * Initializes class for updating certify policy of the document.
     *
     * @param packageID ID of the package.
     * @param documentID ID of the document.
     * @param isCertifyDocument Enable it to grant the option for the signer to certify the document.
     * @param isLocked  Lock the form fields of the document.
     * @param permission permission of the certifier.
     */
    public UpdateDocumentCertifyPolicy(String packageID, String documentID, boolean isCertifyDocument, boolean isLocked, String permission) {
        super(packageID);
        this.documentID = documentID;
        this.isCertifyDocument = isCertifyDocument;
        this.isLocked = isLocked;
        this.permission = permission;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/certify";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject body = new JsonObject();
            JsonObject certify = new JsonObject();
            certify.addProperty("enabled", isCertifyDocument);
            certify.addProperty("permission", permission);
            body.add("certify", certify);
            body.addProperty("lock_form_fields", isLocked);

            response = parseResponse(HttpRequester.getInstance().put(url, body.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }
}
