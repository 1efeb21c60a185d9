/*
 * Probes a caller-supplied URL with a GET using the standard headers and reports whether the
 * server answered with the word Success. A failed call is printed in debug and yields null.
 */
package com.calrenor.sdk.apis.v3.global;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class CheckServerUrl extends Request {

    private final String url;


    public CheckServerUrl(String jUrl) {

        this.url = jUrl;
    }

    @Override
    public Response parseResponse(Response response) {
        Response resp = new Response();
        resp.setMessage(response.getJsonResponse());


        if (response.getJsonResponse() != null) {
            // Double quotes are stripped first, so a JSON string body "success" matches; only on a
            // match is the status message copied.
            if (response.getJsonResponse().replaceAll("\"", "").equalsIgnoreCase("Success")) {
                resp.setStatusCode(response.getStatusCode());
                resp.setStatusMessage(response.getStatusMessage());
            }

        }

        // The status code is copied for any non-null body, matched or not, so only the status
        // message shows whether Success was matched; a null body leaves the message null and the
        // code unset.
        if (response.getJsonResponse() != null) {
            resp.setStatusCode(response.getStatusCode());

        }
        return resp;
    }

    @Override
    public Response send() {
        Response apiresponse = null;
        try {
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            Response response = HttpRequester.getInstance().get(url);
            apiresponse = parseResponse(response);


        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return apiresponse;


    }

}
