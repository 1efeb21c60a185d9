package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.GetDocumentHashResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to generate digest for a specific document.
 */
public class GetDocumentHashRequest extends Request {


    private String packageID;
    private String documentID;
    private String fieldName;
    private String handSignatureImage;
    private String signingReason;
    private String signingLocation;
    private String contactInformation;
    private String appearanceDesign;
    private String sigingAlgo;
    private String signingServer;
    private String[] certificates;


    /**
     * Instantiates a new Get document hash request.
     *
     * @param _packageID          the package id
     * @param _documentID         the document id
     * @param _fieldName          the field name
     * @param _handSignatureImage the hand signature image
     * @param _signingReason      the signing reason
     * @param _signingLocation    the signing location
     * @param _contactInformation the contact information
     * @param _appearanceDesign   the appearance design
     * @param _sigingAlgo         the singing algo
     * @param _signingServer      the signing server
     * @param _certificates       the certificate
     */
    public GetDocumentHashRequest(String _packageID, String _documentID, String _fieldName, String _handSignatureImage, String _signingReason, String _signingLocation, String _contactInformation, String _appearanceDesign, String _sigingAlgo, String _signingServer, String[] _certificates) {
        // No checks run here; null values are only noticed when send builds the URL and body.
        this.setPackageID(_packageID);
        this.setDocumentID(_documentID);
        this.setFieldName(_fieldName);
        this.setHandSignatureImage(_handSignatureImage);
        this.setSigningReason(_signingReason);
        this.setSigningLocation(_signingLocation);
        this.setContactInformation(_contactInformation);
        this.setAppearanceDesign(_appearanceDesign);
        this.setSigingAlgo(_sigingAlgo);
        this.setSigningServer(_signingServer);
        this.setCertificates(_certificates);
    }

    /**
     * Gets appearance design.
     *
     * @return the appearance design
     */
    public String getAppearanceDesign() {
        return this.appearanceDesign;
    }

    /**
     * Gets certificate.
     *
     * @return the certificate
     */
    public String[] getCertificate() {
        // Returns the stored array itself, so changes made through it alter what send posts.
        return this.certificates;
    }

    /**
     * Gets contact information.
     *
     * @return the contact information
     */
    public String getContactInformation() {
        return this.contactInformation;
    }

    /**
     * Gets document id.
     *
     * @return the document id
     */
    public String getDocumentID() {
        return this.documentID;
    }

    /**
     * Gets field name.
     *
     * @return the field name
     */
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * Gets hand signature image.
     *
     * @return the hand signature image
     */
    public String getHandSignatureImage() {
        return this.handSignatureImage;
    }

    /**
     * Gets package id.
     *
     * @return the package id
     */
    @Override
    public String getPackageID() {
        // Overrides Request's accessor; send reads it to fill "{packageID}" in the path.
        return this.packageID;
    }

    /**
     * Gets singing algo.
     *
     * @return the singing algo
     */
    public String getSigingAlgo() {
        return this.sigingAlgo;
    }

    /**
     * Gets signing location.
     *
     * @return the signing location
     */
    public String getSigningLocation() {
        return this.signingLocation;
    }

    /**
     * Gets signing reason.
     *
     * @return the signing reason
     */
    public String getSigningReason() {
        return this.signingReason;
    }

    /**
     * Gets signing server.
     *
     * @return the signing server
     */
    public String getSigningServer() {
        return this.signingServer;
    }

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, GetDocumentHashResponse.class);
    }

    @Override
    public Response send() {
        try {

            /* build header */
            String url = "url";
            String blank = "";
            // Placeholders are swapped by plain text replace, not encoded: package "42" and
            // document "7" give "/v4/csc/packages/42/documents/7/hash".
            String urlSuffix = "/v4/csc/packages/{packageID}/documents/{documentId}/hash";
            String requestUrl = AppSettings2.getString(url, blank) + urlSuffix;
            // A null package or document id throws here and send returns null.
            requestUrl = requestUrl.replace("{packageID}", this.getPackageID()).replace("{documentId}", this.getDocumentID());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            String temp = "";
            headers.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", temp));
            // Headers live on the shared HttpRequester and are replaced before each request.
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            // Required fields are put unconditionally; org.json drops a key put with null, so a
            // null one is simply absent.
            params.put("field_name", this.getFieldName());
            // Optional appearance values are sent only when non-empty, so "" and null both omit
            // them.
            if (this.getHandSignatureImage() != null && !this.getHandSignatureImage().isEmpty())
                params.put("hand_signature_image", this.getHandSignatureImage());
            if (this.getSigningReason() != null && !this.getSigningReason().isEmpty())
                params.put("signing_reason", this.getSigningReason());
            if (this.getSigningLocation() != null && !this.getSigningLocation().isEmpty())
                params.put("signing_location", this.getSigningLocation());
            if (this.getContactInformation() != null && !this.getContactInformation().isEmpty())
                params.put("contact_information", this.getContactInformation());
            if (this.getAppearanceDesign() != null && !this.getAppearanceDesign().isEmpty())
                params.put("appearance_design", this.getAppearanceDesign());
            // signing_algo and signing_server are always sent, so an empty string still reaches
            // the server as "".
            params.put("signing_algo", this.getSigingAlgo());
            params.put("signing_server", this.getSigningServer());
            // Every certificate is sent, in array order.
            JSONArray jsonArray = new JSONArray();
            // A null certificates array throws here and send returns null; an empty one sends
            // "certificates": [].
            for (String e: certificates) {
                jsonArray.put(e);
            }
            params.put("certificates", jsonArray);

            // The response is cast to GetDocumentHashResponse, matching the class given to
            // assembleResponse.
            GetDocumentHashResponse response = (GetDocumentHashResponse) this.parseResponse(HttpRequester.getInstance().post(requestUrl, params.toString()));
            return response;
        } catch (Exception e) {
            // Any failure yields null.
            return null;
        }
    }

    /**
     * Sets appearance design.
     *
     * @param _appearanceDesign the appearance design
     */
    public void setAppearanceDesign(String _appearanceDesign) {
        this.appearanceDesign = _appearanceDesign;
    }

    /**
     * Sets certificate.
     *
     * @param _certParam the cert param
     */
    public void setCertificates(String[] _certParam) {
        // Keeps the caller's array, not a copy.
        this.certificates = _certParam;
    }

    /**
     * Sets contact information.
     *
     * @param _contactInformation the contact information
     */
    public void setContactInformation(String _contactInformation) {
        this.contactInformation = _contactInformation;
    }

    /**
     * Sets document id.
     *
     * @param _documentId the document id
     */
    public void setDocumentID(String _documentId) {
        this.documentID = _documentId;
    }

    /**
     * Sets field name.
     *
     * @param _fieldName the field name
     */
    public void setFieldName(String _fieldName) {
        this.fieldName = _fieldName;
    }

    /**
     * Sets hand signature image.
     *
     * @param _handSignatureImage the hand signature image
     */
    public void setHandSignatureImage(String _handSignatureImage) {
        this.handSignatureImage = _handSignatureImage;
    }

    /**
     * Sets package id.
     *
     * @param packageID the package id
     */
    @Override
    public void setPackageID(String packageID) {
        // Overrides Request's setter; the value must be set before send, which fills it into the
        // path.
        this.packageID = packageID;
    }

    /**
     * Sets singing algo.
     *
     * @param _sigingAlgo the singing algo
     */
    public void setSigingAlgo(String _sigingAlgo) {
        this.sigingAlgo = _sigingAlgo;
    }

    /**
     * Sets signing location.
     *
     * @param _signingLocation the signing location
     */
    public void setSigningLocation(String _signingLocation) {
        this.signingLocation = _signingLocation;
    }

    /**
     * Sets signing reason.
     *
     * @param _signingReason the signing reason
     */
    public void setSigningReason(String _signingReason) {
        this.signingReason = _signingReason;
    }

    /**
     * Sets signing server.
     *
     * @param _signingServer the signing server
     */
    public void setSigningServer(String _signingServer) {
        this.signingServer = _signingServer;
    }
}
