package com.calrenor.sdk.apis.csc.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Result of info: the signing service's OAuth2 address, where its consent is asked.
 */
public class InfoResponse extends Response {

    private String oauth2;

    public String getOauth2() {
        return oauth2;
    }
}
