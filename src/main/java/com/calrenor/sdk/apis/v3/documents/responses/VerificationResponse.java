/*
 * Models the result of verifying signatures on a document: a top-level reply with a field name, a
 * status, one verification entry and a list of entries, plus a nested entry type holding one
 * signature's details. Each entry records the signer, when, where and why they signed, the
 * certificate issuer and subject with validity bounds, the signature type, algorithm and policy,
 * timestamp data, LEI values and page placement. Entry fields map to JSON keys through
 * @SerializedName, and the boolean and int fields are primitives. An entry also keeps a transient
 * decoded photo that screens can set and read beside the photo text from the reply.
 */
package com.calrenor.sdk.apis.v3.documents.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerificationResponse extends Response implements Serializable {

    @SerializedName("field_name")
    private String fieldName;
    private String status;
    /**
     * Independent of the list below: setting one does not touch the other, so a reader should
     * check both.
     */
    private Verification verification;
    /**
     * Starts empty rather than null, so iterating the getter's result works until setVerifications
     * stores a null.
     */
    private List<Verification> verifications = new ArrayList<>();

    /**
     * @return String
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * @return String
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return Verification
     */
    public Verification getVerification() {
        return verification;
    }

    /**
     * @return List<Verification>
     */
    public List<Verification> getVerifications() {
        return verifications;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setVerification(Verification verification) {
        this.verification = verification;
    }

    public void setVerifications(List<Verification> verifications) {
        this.verifications = verifications;
    }

    /**
     * Static, so entries can be created and deserialized without an enclosing
     * VerificationResponse; VerificationListResponse builds its list from this type.
     */
    public static class Verification extends Response implements Serializable {

        @SerializedName("signer_name")
        private String signerName;

        @SerializedName("signing_time")
        private String signingTime;

        @SerializedName("signing_location")
        private String signingLocation;

        @SerializedName("signing_reason")
        private String signingReason;

        @SerializedName("contact_information")
        private String contactInformation;

        @SerializedName("signer_photo_url")
        private String signerPhotoUrl;

        /**
         * Matched by its Java name display; fieldDisplay below comes from field_display and is a
         * separate value.
         */
        private String display;

        /**
         * Held as a primitive int, so a missing page_number key leaves 0.
         */
        @SerializedName("page_number")
        private int pageNumber;

        /**
         * certified, qualified and ltv are primitives matched by their Java names; each one is
         * false when its key is absent.
         */
        private boolean certified;

        @SerializedName("certify_permission")
        private String certifyPermission;

        @SerializedName("signature_status")
        private String signatureStatus;

        @SerializedName("signature_type")
        private String signatureType;

        @SerializedName("signature_application")
        private String signatureApplication;

        @SerializedName("signature_algorithm")
        private String signatureAlgorithm;

        private boolean qualified;

        @SerializedName("signature_policy_id")
        private String signaturePolicyId;

        @SerializedName("signature_policy_uri")
        private String signaturePolicyUri;

        /**
         * The photo as text from signer_photo. It is read back through getRecipientPhoto, not
         * getSignerPhoto, which returns the decoded bitmap instead.
         */
        @SerializedName("signer_photo")
        private String signerPhoto;

        @SerializedName("issuer_dn")
        private String issuerDn;

        @SerializedName("subject_dn")
        private String subjectDn;

        /**
         * The certificate validity bounds stay as the reply's strings; nothing here parses them or
         * checks them against the signing time.
         */
        @SerializedName("cert_valid_from")
        private String certValidFrom;

        @SerializedName("cert_valid_to")
        private String certValidTo;

        private boolean ltv;

        @SerializedName("timestamp_at")
        private String timestampAt;

        @SerializedName("timestamp_authority")
        private String timestampAuthority;

        @SerializedName("lei_number")
        private String leiNumber;

        @SerializedName("lei_role")
        private String leiRole;

        @SerializedName("field_display")
        private String fieldDisplay;

        /**
         * Uses the same field_name key as the outer class, so an entry can name its own field
         * apart from the top-level one.
         */
        @SerializedName("field_name")
        private String fieldName;

        /**
         * @return String
         */
        public String getCertValidFrom() {
            return certValidFrom;
        }

        /**
         * @return String
         */
        public String getCertValidTo() {
            return certValidTo;
        }

        /**
         * @return String
         */
        public String getCertifyPermission() {
            return certifyPermission;
        }

        /**
         * @return String
         */
        public String getContactInformation() {
            return contactInformation;
        }

        /**
         * @return String
         */
        public String getDisplay() {
            return display;
        }

        /**
         * @return String
         */
        public String getFieldDisplay() {
            return fieldDisplay;
        }

        /**
         * @return String
         */
        public String getFieldName() {
            return fieldName;
        }

        /**
         * @return String
         */
        public String getIssuerDn() {
            return issuerDn;
        }

        /**
         * @return String
         */
        public String getLeiNumber() {
            return leiNumber;
        }

        /**
         * @return String
         */
        public String getLeiRole() {
            return leiRole;
        }

        /**
         * @return Integer
         */
        public Integer getPageNumber() {
            // Boxes the int field into an Integer, so the result is never null, and an absent page
            // reads as 0.
            return pageNumber;
        }

        /**
         * @return String
         */
        public String getRecipientPhoto() {
            // Returns the text form of the signer photo, the same value that
            // setSignerPhoto(String) stores.
            return signerPhoto;
        }

        /**
         * @return String
         */
        public String getSignatureAlgorithm() {
            return signatureAlgorithm;
        }

        /**
         * @return String
         */
        public String getSignatureApplication() {
            return signatureApplication;
        }

        /**
         * @return String
         */
        public String getSignaturePolicyId() {
            return signaturePolicyId;
        }

        /**
         * @return String
         */
        public String getSignaturePolicyUri() {
            return signaturePolicyUri;
        }

        /**
         * @return String
         */
        public String getSignatureStatus() {
            return signatureStatus;
        }

        /**
         * @return String
         */
        public String getSignatureType() {
            return signatureType;
        }

        /**
         * @return String
         */
        public String getSignerName() {
            return signerName;
        }

        /**
         * @return String
         */
        public String getSignerPhotoUrl() {
            return signerPhotoUrl;
        }

        /**
         * @return String
         */
        public String getSigningLocation() {
            return signingLocation;
        }

        /**
         * @return String
         */
        public String getSigningReason() {
            return signingReason;
        }

        /**
         * @return String
         */
        public String getSigningTime() {
            return signingTime;
        }

        /**
         * @return String
         */
        public String getSubjectDn() {
            return subjectDn;
        }

        /**
         * @return String
         */
        public String getTimestampAt() {
            return timestampAt;
        }

        /**
         * @return String
         */
        public String getTimestampAuthority() {
            return timestampAuthority;
        }

        /**
         * @return boolean
         */
        public boolean isCertified() {
            return certified;
        }

        /**
         * @return boolean
         */
        public boolean isLtv() {
            return ltv;
        }

        /**
         * @return boolean
         */
        public boolean isQualified() {
            return qualified;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public void setFieldDisplay(String fieldDisplay) {
            this.fieldDisplay = fieldDisplay;
        }

        public void setLeiNumber(String leiNumber) {
            this.leiNumber = leiNumber;
        }

        public void setLeiRole(String leiRole) {
            this.leiRole = leiRole;
        }

        /**
         * The argument is unboxed into an int field, so passing null throws NullPointerException.
         */
        public void setPageNumber(Integer integer) {
            this.pageNumber = integer;
        }

        /**
         * Overloaded with the Bitmap setter below, so a bare null argument is ambiguous to the
         * compiler and must be cast to pick one.
         */
        public void setSignerPhoto(String signerPhoto) {
            this.signerPhoto = signerPhoto;
        }

        /** The decoded photo, kept beside the base64 text for the screens that show it. */
        private transient android.graphics.Bitmap signerPhotoBitmap;

        /**
         * Stores only the bitmap and leaves the photo text untouched. The field is transient, so
         * Java serialization and Gson both skip it, and a copy made that way comes back with it
         * null.
         */
        public void setSignerPhoto(android.graphics.Bitmap signerPhoto) {
            this.signerPhotoBitmap = signerPhoto;
        }

        /**
         * Returns the bitmap set above, not the signer_photo text; it is null until
         * setSignerPhoto(Bitmap) runs.
         */
        public android.graphics.Bitmap getSignerPhoto() {
            return signerPhotoBitmap;
        }
    }

}
