/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): the signing requests of the
 * RAS user that wait for this device's authorisation.
 */
package com.gosign.sdk.apis.ras;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.responses.GetAuthorizedSigningResponse;

public class GetSigningRequest extends RasRequest {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, GetAuthorizedSigningResponse.class);
    }

    @Override
    public Response send() {
        return call("/signing/request", null);
    }
}
