/*
 * Fetches the server's about information. send builds the URL from the stored url setting, sends a
 * GET without an Authorization header, and passes the reply to parseResponse, which turns it into
 * an AboutResponse through assembleResponse. Any exception during the call is printed in debug,
 * and send then returns null.
 */
package com.calrenor.sdk.apis.v3.global;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.AboutResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class AboutApp extends Request {
    @Override
    public Response parseResponse(Response response) {
        Response resp = assembleResponse(response,
                AboutResponse.class);
        return resp;
    }

    @Override
    public Response send() {
        AboutResponse apiresponse = null;
        try {
            // With no url setting, the empty-string default leaves only the relative path
            // /v4/about.
            String url = AppSettings2.getString("url", "") + "/v4/about";

            // the about endpoint is called without an authorization header
            final HashMap<String, String> headers = this.assembleHeaders();
            headers.remove("Authorization");


            HttpRequester.getInstance().setHeaders(headers);

            Response response = HttpRequester.getInstance().get(url);
            apiresponse = (AboutResponse) parseResponse(response);


        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return apiresponse;


    }

}
