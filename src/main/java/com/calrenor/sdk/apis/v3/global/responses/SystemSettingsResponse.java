/*
 * Holds the global system configuration decoded from JSON by Gson: permission flags, default
 * locale values, web and support addresses, a password policy and a string for each signature type
 * key. Every field takes its JSON key from a SerializedName annotation. Getters expose all
 * top-level fields, while the only setters are for allowMarketingEmails and createAccountWebPage;
 * the nested policy and signature classes are read-only.
 */
package com.calrenor.sdk.apis.v3.global.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class SystemSettingsResponse extends Response implements Serializable {

    /**
     * The five allow flags are primitive booleans, so any flag missing from the reply reads as
     * false.
     */
    @SerializedName("allow_changing_country")
    private boolean allowChangingCountry;
    @SerializedName("allow_changing_language")
    private boolean allowChangingLanguage;
    @SerializedName("allow_changing_timezone")
    private boolean allowChangingTimezone;
    @SerializedName("allow_marketing_emails")
    private boolean allowMarketingEmails;
    @SerializedName("allow_national_id")
    private boolean allowNationalId;
    @SerializedName("api_address")
    private String apiAddress;
    @SerializedName("installation_name")
    private String installationName;
    @SerializedName("create_account_webpage")
    private String createAccountWebPage;
    @SerializedName("default_country")
    private String defaultCountry;
    @SerializedName("default_language")
    private String defaultLanguage;
    @SerializedName("default_timezone")
    private String defaultTimezone;
    /**
     * A nested object; when the reply omits password_policy, getPasswordPolicy returns null, so
     * callers must check it before reading its rules.
     */
    @SerializedName("password_policy")
    private PasswordPolicy passwordPolicy;
    @SerializedName("privacy_policy_webpage")
    private String privacyPolicyWebpage;
    /**
     * Also nested, and null when signature_types is absent.
     */
    @SerializedName("signature_types")
    private SignatureTypes signatureTypes;
    @SerializedName("support_email")
    private String supportEmail;
    @SerializedName("system_error_email")
    private String systemErrorEmail;
    /**
     * Gson matches keys exactly, so only the spelling term_of_services_webpage fills this field;
     * any other spelling leaves it null.
     */
    @SerializedName("term_of_services_webpage")
    private String termOfServicesWebpage;
    @SerializedName("web_address")
    private String webAddress;

    public String getApiAddress() {
        return apiAddress;
    }

    public String getCreateAccountWebPage() {
        return createAccountWebPage;
    }

    public String getDefaultCountry() {
        return defaultCountry;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getDefaultTimezone() {
        return defaultTimezone;
    }

    public String getInstallationName() {
        return installationName;
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public String getPrivacyPolicyWebpage() {
        return privacyPolicyWebpage;
    }

    public SignatureTypes getSignatureTypes() {
        return signatureTypes;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSystemErrorEmail() {
        return systemErrorEmail;
    }

    public String getTermOfServicesWebpage() {
        return termOfServicesWebpage;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public boolean isAllowChangingCountry() {
        return allowChangingCountry;
    }

    public boolean isAllowChangingLanguage() {
        return allowChangingLanguage;
    }

    public boolean isAllowChangingTimezone() {
        return allowChangingTimezone;
    }

    public boolean isAllowMarketingEmails() {
        return allowMarketingEmails;
    }

    /**
     * Returns the allow_national_id flag under a getter name that differs from the key; false when
     * the key is absent.
     */
    public boolean isAllowUsersToAddNID() {
        return allowNationalId;
    }


    public void setAllowMarketingEmails(boolean allowMarketingEmails) {
        this.allowMarketingEmails = allowMarketingEmails;
    }

    public void setCreateAccountWebPage(String createAccountWebPage) {
        this.createAccountWebPage = createAccountWebPage;
    }


    /**
     * Rules for new passwords, read from password_policy: three booleans for required character
     * classes and an int minimum length, all without setters.
     */
    public static class PasswordPolicy implements Serializable {
        @SerializedName("include_numbers")
        private boolean includeNumbers;
        @SerializedName("include_special_characters")
        private boolean includeSpecialCharacters;
        @SerializedName("include_uppercase")
        private boolean includeUppercase;
        /**
         * A policy object without minimum_length gives 0 here, and any of the three flags left out
         * of it defaults to false.
         */
        @SerializedName("minimum_length")
        private int minimumLength;

        public int getMinimumLength() {
            return minimumLength;
        }

        public boolean isIncludeNumbers() {
            return includeNumbers;
        }

        public boolean isIncludeSpecialCharacters() {
            return includeSpecialCharacters;
        }

        public boolean isIncludeUppercase() {
            return includeUppercase;
        }

    }

    /**
     * Maps each upper-case signature type key, such as ELECTRONIC_SEAL, to a string; a type
     * missing from the reply makes its getter return null. The getter geteSealTitle keeps the
     * field's lower-case e.
     */
    public static class SignatureTypes implements Serializable {
        @SerializedName("ELECTRONIC_SIGNATURE")
        private String electronicSignatureTitle;
        @SerializedName("ADVANCED_ELECTRONIC_SIGNATURE")
        private String advancedElectronicSignTitle;
        @SerializedName("QUALIFIED_ELECTRONIC_SIGNATURE")
        private String qualifiedElectronicSignTitle;
        @SerializedName("ELECTRONIC_SEAL")
        private String eSealTitle;
        @SerializedName("ADVANCED_ELECTRONIC_SEAL")
        private String advancedESealTitle;
        @SerializedName("QUALIFIED_ELECTRONIC_SEAL")
        private String qualifiedESealTitle;
        /**
         * Unlike the six keys above, the HIGH_TRUST_ADVANCED key has no signature or seal suffix.
         */
        @SerializedName("HIGH_TRUST_ADVANCED")
        private String highTrustAdvancedSignTitle;

        public String getAdvancedESealTitle() {
            return advancedESealTitle;
        }

        public String getAdvancedElectronicSignTitle() {
            return advancedElectronicSignTitle;
        }

        public String getElectronicSignatureTitle() {
            return electronicSignatureTitle;
        }

        public String getHighTrustAdvancedSignTitle() {
            return highTrustAdvancedSignTitle;
        }

        public String getQualifiedESealTitle() {
            return qualifiedESealTitle;
        }

        public String getQualifiedElectronicSignTitle() {
            return qualifiedElectronicSignTitle;
        }

        public String geteSealTitle() {
            return eSealTitle;
        }

    }
}
