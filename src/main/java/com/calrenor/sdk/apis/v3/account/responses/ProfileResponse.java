/*
 * Holds the account profile that Gson fills from JSON, split into four nested groups: enterprise
 * details, general user details, locale and security question. JSON keys map to fields through
 * @SerializedName where present and otherwise by the field name itself. Callers read each group
 * through its getter on the outer object; a group the JSON leaves out stays null. Only
 * General.getMobileNumber transforms a stored value; every other getter returns its field as
 * stored.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class ProfileResponse extends Response implements Serializable {
    private Enterprise enterprise;
    private General general;
    private Locale locale;
    private Security security;

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public General getGeneral() {
        return general;
    }

    public Locale getLocale() {
        return locale;
    }

    public Security getSecurity() {
        return security;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    /**
     * Enterprise fields such as "enterprise_name" and "owner_email" arrive from JSON keys, and the
     * class has no setters, so after deserialization they can only be read.
     */
    public static class Enterprise implements Serializable {
        @SerializedName("enterprise_name")
        private String enterpriseName;
        @SerializedName("mobile_number")
        private String mobileNumber;
        private String owner;
        @SerializedName("owner_email")
        private String ownerEmail;

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getOwner() {
            return owner;
        }

        public String getOwnerEmail() {
            return ownerEmail;
        }
    }

    public static class Locale implements Serializable {
        private String country;
        private String language;
        private String timezone;

        public String getCountry() {
            return country;
        }

        public String getLanguage() {
            return language;
        }

        public String getTimezone() {
            return timezone;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }
    }

    /**
     * The JSON key "question" maps to this single field.
     */
    public static class Security implements Serializable {
        private String question;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }
    }

    /**
     * Each field here is bound to a snake_case JSON key, for example "user_national_id" to
     * userNationalId. Not every field has a setter: raUserid has none, so it only ever comes from
     * deserialization.
     */
    public static class General implements Serializable {
        @SerializedName("account_type")
        private String accountType;
        @SerializedName("company_name")
        private String companyName;
        @SerializedName("enterprise_role")
        private String enterpriseRole;
        @SerializedName("job_title")
        private String jobTitle;
        @SerializedName("mobile_number")
        private String mobileNumber;
        @SerializedName("profile_image")
        private String profileImage;
        @SerializedName("ra_userid")
        private String raUserid;
        @SerializedName("user_email")
        private String userEmail;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("user_national_id")
        private String userNationalId;

        public String getAccountType() {
            return accountType;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getEnterpriseRole() {
            return enterpriseRole;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        /**
         * Trims surrounding whitespace on read, so a stored " 123 " is returned as "123"; a null
         * number stays null rather than throwing. The stored field itself is left untrimmed.
         */
        public String getMobileNumber() {
            if (mobileNumber != null) {
                return mobileNumber.trim();
            }
            return null;
        }

        public String getProfileImage() {
            return profileImage;
        }

        /**
         * Reads the raUserid field filled from the "ra_userid" key.
         */
        public String getRaUserID() {
            return raUserid;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserNID() {
            return userNationalId;
        }

        public String getUserName() {
            return userName;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setEnterpriseRole(String enterpriseRole) {
            this.enterpriseRole = enterpriseRole;
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setProfileImage(String profileImage) {
            this.profileImage = profileImage;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        /**
         * Writes userNationalId, the same field that getUserNID reads.
         */
        public void setUserNID(String userNationalId) {
            this.userNationalId = userNationalId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
