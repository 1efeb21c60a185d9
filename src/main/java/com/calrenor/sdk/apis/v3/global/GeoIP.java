/*
 * Asks the server for the caller's location at /v4/util/location/, prefixed with the url setting,
 * using the standard headers, and returns a GeoIPResponse built by assembleResponse. Any
 * exception, a failed cast of the parsed reply included, is printed in debug and leaves null as
 * the result.
 */
package com.calrenor.sdk.apis.v3.global;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;
import com.calrenor.sdk.http.HttpRequester;

public class GeoIP extends Request {

    public GeoIP() {

    }

    @Override
    public Response parseResponse(Response response) {
        Response res = assembleResponse(response,
                GeoIPResponse.class);


        return res;
    }

    @Override
    public Response send() {
        GeoIPResponse apiresponse = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/util/location/";

            HttpRequester.getInstance().setHeaders(assembleHeaders());

            Response response = HttpRequester.getInstance().get(url);

            apiresponse = (GeoIPResponse) parseResponse(response);


        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return apiresponse;


    }

}
