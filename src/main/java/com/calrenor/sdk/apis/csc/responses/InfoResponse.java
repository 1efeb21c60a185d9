package com.calrenor.sdk.apis.csc.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Result of info: what the signing service is and which methods and authorisation types it offers.
 */
public class InfoResponse extends Response {

    private String specs;
    private String name;
    private String logo;
    private String region;
    private String lang;
    private String description;
    private String[] authType;
    private String oauth2;
    private String[] methods;

    public String getSpecs() {
        return specs;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getRegion() {
        return region;
    }

    public String getLang() {
        return lang;
    }

    public String getDescription() {
        return description;
    }

    public String[] getAuthType() {
        return authType;
    }

    public String getOauth2() {
        return oauth2;
    }

    public String[] getMethods() {
        return methods;
    }
}
