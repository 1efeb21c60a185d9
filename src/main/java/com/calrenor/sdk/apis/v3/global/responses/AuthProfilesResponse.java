/*
 * Describes one authentication profile from the profiles array, mapping snake_case JSON keys onto
 * fields through Gson's SerializedName, with a getter and setter for each field.
 */
package com.calrenor.sdk.apis.v3.global.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

/**
 * Although it extends Response, parseProfiles sets status only on the enclosing list, so each
 * item's own status fields are left untouched.
 */
public class AuthProfilesResponse extends Response {

    /**
     * It has no annotation, so Gson reads it from the key method.
     */
    private String method;

    @SerializedName("app_id")
    private String appId;
    @SerializedName("profile_name")
    private String profileName;
    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("tenant_id")
    private String tenantId;
    /**
     * The plain keys resource, scope and url land in the oAuth-prefixed fields here and below.
     */
    @SerializedName("resource")
    private String oAuthResource;
    @SerializedName("scope")
    private String oAuthScope;
    /**
     * A primitive int, so a profile without this key reads as 0 rather than null.
     */
    @SerializedName("private_profiles_count")
    private int privateProfilesCount;
    @SerializedName("url")
    private String oAuthBaseUrl;


    public String getAppId() {
        return appId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMethod() {
        return method;
    }

    public String getOAuthBaseUrl() {
        return oAuthBaseUrl;
    }

    public String getOAuthScope() {
        return oAuthScope;
    }

    public int getPrivateProfilesCount() {
        return privateProfilesCount;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getoAuthResource() {
        return oAuthResource;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setOAuthBaseUrl(String oAuthBaseUrl) {
        this.oAuthBaseUrl = oAuthBaseUrl;
    }

    public void setOAuthScope(String oAuthScope) {
        this.oAuthScope = oAuthScope;
    }

    public void setPrivateProfilesCount(int privateProfilesCount) {
        this.privateProfilesCount = privateProfilesCount;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setoAuthResource(String oAuthResource) {
        this.oAuthResource = oAuthResource;
    }


}
