package com.calrenor.sdk.apis.csc.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

/**
 * Result of credentials/authorize: the Signature Activation Data that signs the authorised hashes.
 */
public class AuthorizeCredentialsResponse extends Response {

    @SerializedName("SAD")
    private String sad;

    public String getSad() {
        return sad;
    }
}
