/*
 * Fetches the global system configuration from /v4/system/configurations/global with the
 * client-token headers and returns it as a SystemSettingsResponse built by assembleResponse.
 * Without a url setting the path is used on its own. Any exception, a failed cast included, is
 * printed in debug and makes send return null.
 */
package com.calrenor.sdk.apis.v3.global;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.http.HttpRequester;

public class SystemSettings extends Request {

    public SystemSettings() {

    }

    @Override
    public Response parseResponse(Response response) {
        Response res = assembleResponse(response,
                SystemSettingsResponse.class);


        return res;
    }

    @Override
    public Response send() {
        SystemSettingsResponse apiresponse = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/system/configurations/global";

            HttpRequester.getInstance().setHeaders(assembleHeadersClientToken());

            Response response = HttpRequester.getInstance().get(url);
            apiresponse = (SystemSettingsResponse) parseResponse(response);

        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return apiresponse;


    }

}
