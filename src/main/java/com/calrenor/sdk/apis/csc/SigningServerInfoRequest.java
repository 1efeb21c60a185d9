/*
 * Looks up information on one signing server by name with a GET to the v4 system signing servers
 * endpoint under the "url" setting. The name is URL-encoded into the signing_server query
 * parameter, and the base headers are installed unchanged on the shared HttpRequester.
 * parseResponse maps the reply to SigningServerInfoResponse, copying the status message into an
 * empty error description. Any exception is printed in debug mode and send() returns null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.SigningServerInfoResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.net.URLEncoder;

public class SigningServerInfoRequest extends Request {
    private final String serverName;

    public SigningServerInfoRequest(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public Response parseResponse(Response baseResp) {
        Response base = super.assembleResponse(baseResp,
                SigningServerInfoResponse.class);
        SigningServerInfoResponse resp = (SigningServerInfoResponse) base;
        if ((resp.getErrorDescription() == null || resp.getErrorDescription()
                .isEmpty())
                && resp.getStatusMessage() != null
                && !resp.getStatusMessage().isEmpty()) {
            resp.setErrorDescription(resp.getStatusMessage());
        }
        return base;
    }

    @Override
    public Response send() {
        SigningServerInfoResponse response = null;
        try {
            // Form encoding in UTF-8 turns "My Server" into "My+Server"; a null name throws here
            // and leads to a null result.
            String url = (AppSettings2.getString("url", "") + "/v4/system/signing/servers?signing_server=")
                    + URLEncoder.encode(this.serverName, "UTF-8");
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            Response rawResponse = HttpRequester.getInstance().get(url);
            response = (SigningServerInfoResponse) parseResponse(rawResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
