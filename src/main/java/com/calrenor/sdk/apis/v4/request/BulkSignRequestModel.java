/*
 * Holds the body of a bulk signing call: package ids, signer credentials, signature metadata,
 * appearance settings and hand-drawn signature images. Each field maps by @SerializedName to a
 * snake_case JSON key. PerformBulkSign serializes the whole object with Gson and also reads getOTP
 * to set an "x-otp" header. The constructor sets only ids; every other field stays null until its
 * setter is called, and Gson's default settings leave null fields out of the JSON.
 */
package com.calrenor.sdk.apis.v4.request;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.style.AuthCredentials;

public class BulkSignRequestModel {
    /**
     * Package ids to sign. The array is stored by reference, so later changes to the caller's
     * array show up when the model is serialized.
     */
    @SerializedName(value = "ids")
    private long[] ids;
    @SerializedName(value = "user_name")
    private String userName;
    @SerializedName(value = "user_password")
    private String userPassword;
    @SerializedName(value = "signing_location")
    private String signingLocation;
    @SerializedName(value = "signing_reason")
    private String signingReason;
    @SerializedName(value = "signing_capacity")
    private String signingCapacity;
    @SerializedName(value = "contact_information")
    private String contactInformation;
    @SerializedName(value = "signing_server")
    private String signingServer;
    /**
     * Serialized as a nested JSON object built from the fields of AuthCredentials.
     */
    @SerializedName(value = "authentication")
    private AuthCredentials authentication;
    @SerializedName(value = "appearance_design")
    private String appearanceDesign;

    public String getOTP() {
        return otp;
    }

    private String otp;

    /**
     * Image data travels as plain strings inside the JSON body; this class neither checks nor
     * transforms their content.
     */
    @SerializedName(value = "hand_signature_image")
    private String handSignatureImage;
    @SerializedName(value = "hand_signature_initials_image")
    private String handSignatureInitialsImage;

    public BulkSignRequestModel(long[] ids) {
        this.ids = ids;
    }

    public String getAppearanceDesign() {
        return appearanceDesign;
    }

    public AuthCredentials getAuthentication() {
        return authentication;
    }

    public String getContactInformation() {
        return contactInformation;
    }

    public String getHandSignatureImage() {
        return handSignatureImage;
    }

    public String getHandSignatureInitialsImage() {
        return handSignatureInitialsImage;
    }

    public long[] getIds() {
        return ids;
    }

    public String getSigningCapacity() {
        return signingCapacity;
    }

    public String getSigningLocation() {
        return signingLocation;
    }

    public String getSigningReason() {
        return signingReason;
    }

    public String getSigningServer() {
        return signingServer;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setAppearanceDesign(String appearanceDesign) {
        this.appearanceDesign = appearanceDesign;
    }

    public void setAuthentication(AuthCredentials authentication) {
        this.authentication = authentication;
    }

    public void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    public void setHandSignatureImage(String handSignatureImage) {
        this.handSignatureImage = handSignatureImage;
    }

    public void setHandSignatureInitialsImage(String handSignatureInitialsImage) {
        this.handSignatureInitialsImage = handSignatureInitialsImage;
    }

    /**
     * Replaces the ids set by the constructor; a null array drops the "ids" key from the body.
     */
    public void setIds(long[] ids) {
        this.ids = ids;
    }

    public void setOTP(String otp) {
        this.otp = otp;
    }

    public void setSigningCapacity(String signingCapacity) {
        this.signingCapacity = signingCapacity;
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

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
