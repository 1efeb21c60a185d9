/*
 * Fetches account information with a GET on the configured base URL plus "/v2/account" and
 * converts the reply into an AccountInfoResponse. Any exception is passed to printExceptionInDebug
 * and swallowed, so send returns null on failure and callers must check for it.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.AccountInfoResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Get account information.
 */

public class AccountInfo extends Request {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, AccountInfoResponse.class);
    }

    @Override
    public Response send() {
        AccountInfoResponse response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v2/account";
            // Headers go onto the shared requester instance just before the call, because get
            // itself takes only the URL.
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            // If the parsed object were not an AccountInfoResponse, the cast would throw and the
            // catch below would leave the result null.
            response = (AccountInfoResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
