/*
 * Carries the flags nested under "tasks" in BulkSignPreResponse, as Gson fills them from that JSON
 * object. Each field maps by @SerializedName to a key; most keys start with "signature_", and the
 * rest are "initial", "invisible" and "legal_notice". Every field except invisibleStatus is a
 * primitive boolean, so an absent key reads as false rather than null. The getters and setters
 * only read and write the fields.
 */
package com.calrenor.sdk.apis.v4.responses;

import com.google.gson.annotations.SerializedName;

public class Tasks {
    @SerializedName(value = "signature_AES")
    private boolean signatureAES;
    @SerializedName(value = "signature_AdESeal")
    private boolean signatureAdESeal;
    @SerializedName(value = "signature_QES")
    private boolean signatureQES;
    @SerializedName(value = "signature_ESeal")
    private boolean signatureESeal;
    @SerializedName(value = "signature_QSeal")
    private boolean signatureQSeal;
    @SerializedName(value = "signature_Inperson")
    private boolean signatureInPerson;
    /**
     * The JSON key is singular, while the field and its accessors use initials.
     */
    @SerializedName(value = "initial")
    private boolean initials;
    /**
     * The only String field: the "invisible" value is kept as text and is null when the key is
     * missing.
     */
    @SerializedName(value = "invisible")
    private String invisibleStatus;
    @SerializedName(value = "legal_notice")
    private boolean legalNotice;
    @SerializedName(value = "signature_AATL")
    private boolean signatureAATL;
    @SerializedName(value = "signature_Electronic")
    private boolean signatureElectronic;

    public boolean getInitials() {
        return initials;
    }

    public String getInvisibleStatus() {
        return invisibleStatus;
    }

    public boolean getLegalNotice() {
        return legalNotice;
    }

    public boolean getSignatureAATL() {
        return signatureAATL;
    }

    public boolean getSignatureAES() {
        return signatureAES;
    }

    public boolean getSignatureESeal() {
        return signatureESeal;
    }

    public boolean getSignatureElectronic() {
        return signatureElectronic;
    }

    public boolean getSignatureInPerson() {
        return signatureInPerson;
    }

    public boolean getSignatureQES() {
        return signatureQES;
    }

    public boolean getSignatureQSeal() {
        return signatureQSeal;
    }

    /**
     * Reads the signature_AdESeal flag; the matching setter is setSignatureAdESeal.
     */
    public boolean getSignatureaAdESeal() {
        return signatureAdESeal;
    }

    public void setInitials(boolean initials) {
        this.initials = initials;
    }

    public void setInvisibleStatus(String invisibleStatus) {
        this.invisibleStatus = invisibleStatus;
    }

    public void setLegalNotice(boolean legalNotice) {
        this.legalNotice = legalNotice;
    }

    public void setSignatureAATL(boolean signatureAATL) {
        this.signatureAATL = signatureAATL;
    }

    public void setSignatureAES(boolean signatureAES) {
        this.signatureAES = signatureAES;
    }

    public void setSignatureAdESeal(boolean signatureAdESeal) {
        this.signatureAdESeal = signatureAdESeal;
    }

    public void setSignatureESeal(boolean signatureESeal) {
        this.signatureESeal = signatureESeal;
    }

    public void setSignatureElectronic(boolean signatureElectronic) {
        this.signatureElectronic = signatureElectronic;
    }

    public void setSignatureInPerson(boolean signatureInPerson) {
        this.signatureInPerson = signatureInPerson;
    }

    public void setSignatureQES(boolean signatureQES) {
        this.signatureQES = signatureQES;
    }

    public void setSignatureQSeal(boolean signatureQSeal) {
        this.signatureQSeal = signatureQSeal;
    }
}
