/*
 * Holds email language settings. Gson fills defaultLanguage and allowChangingLanguage from their
 * JSON keys, and GetEmailLanguages.parseResponse fills the supported-language map afterward
 * through setSupportedLanguages.
 */
package com.calrenor.sdk.apis.v4.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.util.Map;

/**
 * The web server response to GetEmailLanguages request
 */
public class GetEmailLanguagesResponse extends Response {

    @SerializedName(value = "default_language")
    private String defaultLanguage;
    @SerializedName(value = "allow_changing_language")
    private  boolean allowChangingLanguage;
    private Map<String, String> supportedLanguagesMap;

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public Map<String, String> getSupportedLanguages() {
        return supportedLanguagesMap;
    }

    public boolean isAllowChangingLanguage() {
        return allowChangingLanguage;
    }

    public void setAllowChangingLanguage(boolean allowChangingLanguage) {
        this.allowChangingLanguage = allowChangingLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setSupportedLanguages(Map<String, String> supportedLanguagesMap) {
        this.supportedLanguagesMap = supportedLanguagesMap;
    }

}
