/*
 * Fetches enterprise branding with a GET to the configured URL plus "/v4/enterprise/branding",
 * then turns the reply into a BrandingResponse through parseResponse.
 */
package com.calrenor.sdk.apis.v3.branding;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

/**
 * {@link Request} Class for fetching Enterprise Branding.
 */
public class EnterpriseBranding extends Request {
    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, BrandingResponse.class);
    }

    @Override
    public Response send() {
        BrandingResponse brandingResponse = null;
        try {
            // Get branding url
            final String url = AppSettings2.getString("url", "") + "/v4/enterprise/branding";

            // Assemble headers
            HashMap<String, String> headers = assembleHeaders();
            headers.put("x-base64","false");
            // Headers are set on the HttpRequester instance before get is called, so they apply to
            // this request.
            HttpRequester.getInstance().setHeaders(headers);


            // Send request
            final Response response = HttpRequester.getInstance().get(url);


            // Parse the Response
            brandingResponse = (BrandingResponse) parseResponse(response);

        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        // Stays null if any step throws, including the cast, since the exception is only printed
        // in debug.
        return brandingResponse;
    }
}
