package com.calrenor.sdk.apis.csc.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Result of signatures/signHash: one base64 signature value for each hash sent.
 */
public class SignatureSignHashResponse extends Response {

    private String[] signatures;

    public String[] getSignatures() {
        return signatures;
    }
}
