/*
 * Updates the account notifications with a PUT that has an empty string as its body. There are no
 * parameters, so only the headers from assembleHeaders go with the fixed URL. An exception makes
 * send return null.
 */
package com.calrenor.sdk.apis.v3.notifications;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateNotification extends Request {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/account/notifications";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            response = parseResponse(HttpRequester.getInstance().put(url, ""));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
