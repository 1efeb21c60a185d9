/*
 * Holds the account-detail payload that Gson builds from JSON. The outer class carries the user's
 * name, email, status, creation time, a top-level font list and a nested ServicePlan, which in
 * turn nests billing, constraints, settings, fonts and RAS sections. Snake_case keys reach
 * camelCase fields through @SerializedName, and unannotated fields match JSON keys of the same
 * name. Every nested type is static and Serializable, so the nested objects can be serialized
 * along with the response. Getters and setters only read or overwrite single fields and do no
 * checking.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class GetAccountDetailResponse extends Response implements Serializable {

    /**
     * Account-level font list, distinct from servicePlan.fonts; it has no setter here, so it is
     * only filled by deserialization, and toString leaves it out.
     */
    private ServicePlan.Font[] fonts;

    /**
     * No annotation, so it is read from the JSON key "status" by field name; the value is kept as
     * raw text.
     */
    private String status;

    @SerializedName("user_email")
    private String userEmail;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("service_plan")
    private ServicePlan servicePlan;

    /**
     * Has no getter, so the creation time string reaches callers only through toString.
     */
    @SerializedName("created_on")
    private String createdOn;

    public ServicePlan.Font[] getFonts() {
        return fonts;
    }

    public ServicePlan getServicePlan() {
        return servicePlan;
    }

    public String getStatus() {
        return status;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setServicePlan(ServicePlan servicePlan) {
        this.servicePlan = servicePlan;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserEmail(String user_email) {
        this.userEmail = user_email;
    }

    public void setUserName(String user_name) {
        this.userName = user_name;
    }

    @Override
    public String toString() {
        // Labels use the JSON key names rather than the field names, and nested objects print
        // through their own toString.
        return "ClassPojo [user_name = " + userName + ", service_plan = " + servicePlan + ", status = " + status + ", created_on = " + createdOn + ", user_email = " + userEmail + "]";
    }

    /**
     * Plan section of the account; a missing "service_plan" key leaves servicePlan null, so
     * callers must check before calling its getters.
     */
    public static class ServicePlan implements Serializable {
        /**
         * Billing has no getter on ServicePlan, so its values are visible only through toString.
         */
        private Billing billing;

        private Constraints constraints;

        private String features[];

        private Font[] fonts;

        private String name;

        private RAS ras;

        private Settings settings;

        private String type;

        /**
         * Plan-level price under key "yearly_price"; Billing has its own field with the same key,
         * read from the nested billing object, so the two are filled independently.
         */
        @SerializedName("yearly_price")
        private String yearlyPrice;

        public Constraints getConstraints() {
            return constraints;
        }

        public String[] getFeatures() {
            return features;
        }

        public Font[] getFonts() {
            return fonts;
        }

        public String getName() {
            return name;
        }

        public RAS getRAS() {
            return ras;
        }

        public Settings getSettings() {
            return settings;
        }

        public String getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Omits fonts and ras.
            return "ClassPojo [billing = " + billing + ", yearly_price = " + yearlyPrice + ", settings = " + settings + ", name = " + name + ", constraints = " + constraints + ", features = " + features + ", type = " + type + "]";
        }

        public static class Font implements Serializable {
            @SerializedName("name")
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return "Font{" +
                        "name='" + name + '\'' +
                        '}';
            }
        }

        /**
         * Every limit is kept as a String, not a number, so callers parse it themselves; a key
         * absent from the JSON leaves the field null.
         */
        public static class Constraints implements Serializable {
            @SerializedName("max_upload_size")
            private String maxUploadSize;

            private String signatures;

            private String storage;

            private String templates;

            private String users;

            private String workflows;

            public String getMaxUploadSize() {
                return maxUploadSize;
            }

            public String getSignatures() {
                return signatures;
            }

            public String getStorage() {
                return storage;
            }

            public String getTemplates() {
                return templates;
            }

            public String getUsers() {
                return users;
            }

            public String getWorkflows() {
                return workflows;
            }

            public void setSignatures(String signatures) {
                this.signatures = signatures;
            }

            public void setStorage(String storage) {
                this.storage = storage;
            }

            public void setTemplates(String templates) {
                this.templates = templates;
            }

            public void setUsers(String users) {
                this.users = users;
            }

            @Override
            public String toString() {
                return "ClassPojo [users = " + users + ", templates = " + templates + ", max_upload_size = " + maxUploadSize + ", workflows = " + workflows + ", signatures = " + signatures + ", storage = " + storage + "]";
            }
        }

        /**
         * All fields except signatureType are primitives, so a key missing from the JSON leaves
         * false or 0, which cannot be told apart from an explicit false or 0.
         */
        public static class Settings implements Serializable {
            @SerializedName("authorized_signing")
            private boolean authorizedSigning;

            @SerializedName("signature_type")
            private String signatureType;

            @SerializedName("witness_signature")
            private boolean witnessSignature;

            @SerializedName("signing_keys_with_password")
            private boolean signingKeysWithPassword;

            @SerializedName("sms_otp")
            private boolean smsOtp;

            /**
             * A JSON value that is not an integer makes Gson fail on the whole response rather
             * than just this field.
             */
            @SerializedName("sms_otp_length")
            private int smsOtpLength;

            @SerializedName("sms_otp_retry_duration")
            private int smsOtpRetryDuration;

            @SerializedName("auto_archiving")
            private boolean autoArchiving;

            @SerializedName("auto_deletion")
            private boolean autoDeletion;

            @SerializedName("email_otp")
            private boolean emailOtp;

            public String getSignatureType() {
                return signatureType;
            }

            public int getSmsOtpLength() {
                return smsOtpLength;
            }

            public int getSmsOtpRetryDuration() {
                return smsOtpRetryDuration;
            }

            public boolean isAuthorizedSigning() {
                return authorizedSigning;
            }

            public boolean isEmailOtp() {
                return emailOtp;
            }

            public boolean isSmsOtp() {
                return smsOtp;
            }

            public boolean isWitnessSiganture() {
                return witnessSignature;
            }

            public void setEmailOtp(boolean emailOtp) {
                this.emailOtp = emailOtp;
            }

            public void setSmsOtp(boolean smsOtp) {
                this.smsOtp = smsOtp;
            }

            @Override
            public String toString() {
                // Prints five of the ten settings; signingKeysWithPassword, autoArchiving and
                // autoDeletion have no getters, so this string is their only exposure.
                return "ClassPojo [witness_signature = " + witnessSignature + ", signing_keys_with_password = " + signingKeysWithPassword + ", sms_otp = " + smsOtp + ", auto_archiving = " + autoArchiving + ", auto_deletion = " + autoDeletion + "]";
            }
        }

        /**
         * Prices are kept as text; paymentType and yearlyPrice have no getters and appear only in
         * toString.
         */
        public static class Billing implements Serializable {
            private String mode;

            @SerializedName("payment_type")
            private String paymentType;

            private String price;

            @SerializedName("yearly_price")
            private String yearlyPrice;

            public String getMode() {
                return mode;
            }

            public String getPrice() {
                return price;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            @Override
            public String toString() {
                return "ClassPojo [yearly_price = " + yearlyPrice + ", price = " + price + ", payment_type = " + paymentType + ", mode = " + mode + "]";
            }
        }

        /**
         * Read-only section with getters and no setters, filled only by deserialization;
         * ServicePlan.toString does not print it.
         */
        public static class RAS implements Serializable {
            @SerializedName("client_id")
            private String clientId;

            @SerializedName("client_secret")
            private String clientSecret;

            private String url;

            public String getClientID() {
                return clientId;
            }

            public String getClientSecret() {
                return clientSecret;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
