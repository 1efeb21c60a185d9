package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

/**
 * Status of one signature field while its signing waits for an approval: "PENDING" until it is
 * signed, then "SIGNED".
 */
public class SigningStatusResponse extends Response {

    private String status;

    public String getStatus() {
        return status;
    }
}
