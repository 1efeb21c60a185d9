/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): sends the authorisation data of
 * one signing request, signed with the device key, to the server.
 */
package com.gosign.sdk.apis.ras;

import com.calrenor.sdk.apis.Response;

import java.util.Collections;

public class ProcessAuthorizationRequest extends RasRequest {

    private final String transactionID;
    private final String authorisationData;

    public ProcessAuthorizationRequest(String transactionID, String authorisationData) {
        this.transactionID = transactionID;
        this.authorisationData = authorisationData;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        return call("/signing/request/" + transactionID, Collections.singletonMap("authorisation", authorisationData));
    }
}
