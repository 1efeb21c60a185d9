/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): registers the device with its
 * CSR and gets the device certificate back.
 */
package com.gosign.sdk.apis.ras;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.requests.CreateCertificateRequest;
import com.gosign.sdk.apis.ras.responses.CreateCertificateResponse;

public class CreateCertificate extends RasRequest {

    private final CreateCertificateRequest request;

    public CreateCertificate(CreateCertificateRequest request) {
        this.request = request;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, CreateCertificateResponse.class);
    }

    @Override
    public Response send() {
        return call("/devices/certificate", request);
    }
}
