package com.calrenor.sdk.apis.csc.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Result of credentials/list: the ids of the signing credentials of the user.
 */
public class CredentialsListResponse extends Response {

    private String[] credentialIDs;

    public String[] getCredentialIDs() {
        return credentialIDs;
    }
}
