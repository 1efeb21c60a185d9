/*
 * Signs one field of a document inside a package with a sad value and a credential. The
 * constructor stores every argument through the setters. send() fills the packageID and documentId
 * placeholders of the v4 csc sign path under the "url" setting and posts a JSON body built from
 * the getters. It then casts the reply that parseResponse built to VerificationResponse. Text
 * fields that are null or empty are left out of the body, while the rest are put unconditionally.
 * Any failure, from a null id to an unexpected reply, is printed in debug mode and yields null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignDocumentSADRequest extends Request {
    private String accessToken;
    private String appearanceDesign;
    /**
     * Signing-chain certificates, sent as a JSON array in the same order; send() iterates this
     * array directly, so a null array makes the whole call end in null.
     */
    private String certificates[];
    private String contactInformation;
    private String credentialId;
    private String documentID;
    private String fieldName;
    private String handSignatureImage;
    private String packageID;
    private String sad;
    private String sigingAlgo;
    private String signingLocation;
    private String signingReason;
    private String signingServer;

    public SignDocumentSADRequest(String accessToken, String sad,
                                  String credentialId, String packageID,
                                  String documentID, String fieldName,
                                  String handSignatureImage,
                                  String signingReason,
                                  String signingLocation,
                                  String contactInformation,
                                  String appearanceDesign,
                                  String signingAlgo, String signingServer,
                                  String certificates[]) {
        setPackageID(packageID);
        setDocumentID(documentID);
        setAccessToken(accessToken);
        setSad(sad);
        setCredentialId(credentialId);
        setFieldName(fieldName);
        setHandSignatureImage(handSignatureImage);
        setSigningReason(signingReason);
        setSigningLocation(signingLocation);
        setContactInformation(contactInformation);
        setAppearanceDesign(appearanceDesign);
        setSigingAlgo(signingAlgo);
        setSigningServer(signingServer);
        setCertificates(certificates);
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getAppearanceDesign() {
        return this.appearanceDesign;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in the next
     * send().
     */
    public String[] getCertificate() {
        return this.certificates;
    }

    public String getContactInformation() {
        return this.contactInformation;
    }

    public String getCredentialId() {
        return this.credentialId;
    }

    public String getDocumentID() {
        return this.documentID;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getHandSignatureImage() {
        return this.handSignatureImage;
    }

    /**
     * Overrides the base accessor, so any base Request code calling getPackageID() reads this
     * field.
     */
    @Override
    public String getPackageID() {
        return this.packageID;
    }

    public String getSad() {
        return this.sad;
    }

    public String getSigingAlgo() {
        return this.sigingAlgo;
    }

    public String getSigningLocation() {
        return this.signingLocation;
    }

    public String getSigningReason() {
        return this.signingReason;
    }

    public String getSigningServer() {
        return this.signingServer;
    }

    @Override
    public Response parseResponse(Response baseResp) {
        return super.assembleResponse(baseResp, VerificationResponse.class);
    }

    @Override
    public Response send() {
        VerificationResponse response = null;
        try {
            // Both placeholders are filled by plain text replacement, e.g. url setting "host" with
            // packageID "p1" and documentId "d9" gives
            // "host/v4/csc/packages/p1/documents/d9/sign"; a null id makes replace throw, which
            // ends in a null result.
            String url = (AppSettings2.getString("url", "") + "/v4/csc/packages/{packageID}/documents/{documentId}/sign").replace("{packageID}", getPackageID()).replace("{documentId}",
                    getDocumentID());
            // Starts from the base class headers, drops accept-language, and installs the rest on
            // the shared requester before the post, since post itself takes only the URL and body.
            HashMap<String, String> headers = assembleHeaders();
            headers.remove("accept-language");
            HttpRequester.getInstance().setHeaders(headers);
            JSONObject obj = new JSONObject();
            // These five fields are put without a check; org.json's put with a null value removes
            // the key, so a null here leaves the field out of the body instead of sending null.
            obj.put("access_token", getAccessToken());
            obj.put("sad", getSad());
            obj.put("credential_id", getCredentialId());
            obj.put("signing_algo", getSigingAlgo());
            obj.put("field_name", getFieldName());
            // Optional fields share one rule: sent only when non-null and non-empty, so an empty
            // signing reason is omitted rather than sent as an empty string.
            if (!(getHandSignatureImage() == null || getHandSignatureImage()
                    .isEmpty())) {
                obj.put("hand_signature_image", getHandSignatureImage());
            }

            if (!(getSigningReason() == null || getSigningReason().isEmpty())) {
                obj.put("signing_reason", getSigningReason());
            }

            if (!(getSigningLocation() == null || getSigningLocation().isEmpty())) {
                obj.put("signing_location",
                        getSigningLocation());
            }

            if (!(getContactInformation() == null || getContactInformation()
                    .isEmpty())) {
                obj.put("contact_information",
                        getContactInformation());
            }

            if (!(getAppearanceDesign() == null || getAppearanceDesign()
                    .isEmpty())) {
                obj.put("appearance_design",
                        getAppearanceDesign());
            }

            // signing_server is put unconditionally, like the required fields above.
            obj.put("signing_server", getSigningServer());
            // Each certificate string is copied in order; an empty array is still sent as an empty
            // list.
            JSONArray certs = new JSONArray();
            for (String cert : this.certificates) {
                certs.put(cert);
            }

            obj.put("certificates", certs);
            Response rawResponse = HttpRequester.getInstance().post(url, obj.toString());
            // The cast relies on parseResponse producing a VerificationResponse; if it does not,
            // the ClassCastException is caught and null is returned.
            response = (VerificationResponse) parseResponse(rawResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setAccessToken(String accesstoken) {
        this.accessToken = accesstoken;
    }

    public void setAppearanceDesign(String appearanceDesign) {
        this.appearanceDesign = appearanceDesign;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setCertificates(String certificates[]) {
        this.certificates = certificates;
    }

    public void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setHandSignatureImage(String handSignatureImage) {
        this.handSignatureImage = handSignatureImage;
    }

    @Override
    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public void setSad(String Sad) {
        this.sad = Sad;
    }

    public void setSigingAlgo(String sigingAlgo) {
        this.sigingAlgo = sigingAlgo;
    }

    public void setSigningLocation(String signingLocation) {
        this.signingLocation = signingLocation;
    }

    public void setSigningReason(String signingReason) {
        this.signingReason = signingReason;
    }

    public void setSigningServer(String signingServer) {
        this.signingServer = signingServer;
    }
}
