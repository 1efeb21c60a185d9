/*
 * Rejects invitations by sending a DELETE with a null body to the invitations endpoint. The
 * request takes no constructor arguments, so the URL and the headers from assembleHeaders are all
 * it carries. An exception makes send return null.
 */
package com.calrenor.sdk.apis.v3.invitation;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class RejectInvitations extends Request {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/account/invitations/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().delete(url, null));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
