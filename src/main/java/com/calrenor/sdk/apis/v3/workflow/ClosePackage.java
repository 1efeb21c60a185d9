/*
 * Closes one package with a GET to the base URL plus /v4/packages/{id}/close, sending the standard
 * headers plus an inbox folder header. The reply is parsed into a plain Response, and any
 * exception leaves send returning null.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class ClosePackage extends Request {
    private final String mPackageId;

    public ClosePackage(String packageId) {
        mPackageId = packageId;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "");
            // With base URL u and package id 42 this gives u/v4/packages/42/close. The id is
            // concatenated as given, without escaping.
            url += "/v4/packages/" + mPackageId + "/close";

            HashMap<String, String> headers = assembleHeaders();
            // The folder header goes into the map from assembleHeaders before setHeaders, so it is
            // part of the headers set for this request.
            headers.put("x-folder", "inbox");
            HttpRequester.getInstance().setHeaders(headers);
            response = parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
