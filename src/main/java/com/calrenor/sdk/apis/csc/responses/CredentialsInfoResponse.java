/*
 * Holds the parsed description of a signing credential: authorization mode, certificate, key,
 * language, PIN and OTP requirements and the SCAL value, each in a mutable field with a getter and
 * a setter. The nested Cert, Key, Pin and Otp types have only getters, so their values can only
 * come from deserialization. The SerializedName annotations let the three upper-case JSON keys
 * also be read in lower case.
 */
package com.calrenor.sdk.apis.csc.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class CredentialsInfoResponse extends Response {

    private String authMode;
    private Cert cert;
    private String description;
    private Key key;
    private String lang;
    /**
     * Gson reads either "OTP" or "otp" into this field, but always writes it back as "OTP",
     * because the alternate name is used only when reading.
     */
    @SerializedName(alternate = "otp", value = "OTP")
    private Otp otp;
    /**
     * Same rule as for otp: reading accepts "PIN" or "pin", and writing emits "PIN".
     */
    @SerializedName(alternate = "pin", value = "PIN")
    private Pin pin;
    /**
     * Reading accepts "SCAL" or "scal"; the value is kept as a raw string.
     */
    @SerializedName(alternate = "scal", value = "SCAL")
    private String scal;

    public String getAuthMode() {
        return authMode;
    }

    public Cert getCert() {
        return cert;
    }

    public String getDescription() {
        return description;
    }

    public Key getKey() {
        return key;
    }

    public String getLang() {
        return lang;
    }

    public Otp getOtp() {
        return otp;
    }

    public Pin getPin() {
        return pin;
    }

    public String getScal() {
        return scal;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public void setCert(Cert cert) {
        this.cert = cert;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOtp(Otp otp) {
        this.otp = otp;
    }

    public void setPin(Pin pin) {
        this.pin = pin;
    }

    public void setScal(String scal) {
        this.scal = scal;
    }

    /** The certificate of the credential: its status and chain (base64 DER, signer first). */
    public static class Cert implements java.io.Serializable {
        private String status;
        private String[] certificates;

        public String getStatus() {
            return status;
        }

        public String[] getCertificates() {
            return certificates;
        }
    }

    /** The signing key: its algorithm OIDs. */
    public static class Key implements java.io.Serializable {
        private String[] algo;

        public String[] getAlgo() {
            return algo;
        }
    }

    /** The PIN the credential asks for: "presence" is "true", "false" or "optional". */
    public static class Pin implements java.io.Serializable {
        private String presence;
        private String format;
        private String description;

        public String getPresence() {
            return presence;
        }

        public String getFormat() {
            return format;
        }

        public String getDescription() {
            return description;
        }
    }

    /** The one-time password the credential asks for; "type" is "offline" or "online". */
    public static class Otp extends Pin {
        /**
         * Otp inherits presence, format and description from Pin, so one JSON object fills all
         * four fields, and an Otp can be passed wherever a Pin is expected.
         */
        private String type;

        public String getType() {
            return type;
        }
    }
}
