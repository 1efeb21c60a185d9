package com.calrenor.sdk.apis.csc.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

/**
 * The account token that the server issues for a signing server; it lets the CSC consent page
 * skip its own sign-in.
 */
public class AccountTokenResponse extends Response {

    @SerializedName("account_token")
    private String accountToken;

    public String getAccountToken() {
        return accountToken;
    }
}
