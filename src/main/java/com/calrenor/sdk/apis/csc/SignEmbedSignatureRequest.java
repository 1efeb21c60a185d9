/*
 * Embeds a given signature value into a named field of a document in a package. send() fills the
 * packageID and documentId placeholders of the v4 csc embed_signature path under the "url"
 * setting. It installs the base headers minus accept-language on the shared HttpRequester and
 * posts field_name, signing_server, state, signature and credential_id as JSON. parseResponse maps
 * the reply to a VerificationResponse. Any exception is printed in debug mode and send() returns
 * null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

public class SignEmbedSignatureRequest extends Request {
    private String credentialId;
    private String documentId;
    private String fieldName;
    private String packageId;
    private String signature;
    private String signingServer;
    private String state;

    public SignEmbedSignatureRequest(String packageId, String documentId,
            String fieldName, String state, String signingServer,
            String signature, String credentialId) {
        setPackageId(packageId);
        setDocumentId(documentId);
        setFieldName(fieldName);
        setState(state);
        setSigningServer(signingServer);
        setSignature(signature);
        setCredentialId(credentialId);
    }

    public String getCredentialId() {
        return this.credentialId;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * Package id accessor; send() uses it to fill the {packageID} placeholder.
     */
    public String getPId() {
        return this.packageId;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getSigningServer() {
        return this.signingServer;
    }

    public String getState() {
        return this.state;
    }

    @Override
    public Response parseResponse(Response baseResp) {
        return super.assembleResponse(baseResp, VerificationResponse.class);
    }

    @Override
    public Response send() {
        VerificationResponse response = null;
        try {
            // Example: url setting "host" with package "p1" and document "d9" gives
            // "host/v4/csc/packages/p1/documents/d9/embed_signature"; a null id makes replace
            // throw and send() returns null.
            String url = (AppSettings2.getString("url", "") + "/v4/csc/packages/{packageID}/documents/{documentId}/embed_signature").replace("{packageID}", getPId()).replace("{documentId}",
                    getDocumentId());
            HashMap<String, String> headers = assembleHeaders();
            headers.remove("accept-language");
            HttpRequester.getInstance().setHeaders(headers);
            JSONObject obj = new JSONObject();
            // All five fields are put without checks, so org.json drops a null value from the body
            // rather than sending it.
            obj.put("field_name", getFieldName());
            obj.put("signing_server", getSigningServer());
            // state is passed through as given; this class neither builds nor reads it.
            obj.put("state", getState());
            obj.put("signature", getSignature());
            obj.put("credential_id", getCredentialId());
            Response rawResponse = HttpRequester.getInstance().post(url, obj.toString());
            response = (VerificationResponse) parseResponse(rawResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        // Null when building, posting or parsing threw.
        return response;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSigningServer(String signingServer) {
        this.signingServer = signingServer;
    }

    public void setState(String state) {
        this.state = state;
    }
}
