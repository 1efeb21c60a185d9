/*
 * Fetches usage statistics for the account with a GET on the base URL plus
 * "/v2/account/statistics/usage" and turns the reply into an AccountStatisticsUsageResponse. send
 * returns null whenever any step throws, including a failed cast, after the exception is passed to
 * printExceptionInDebug.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.AccountStatisticsUsageResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Get usage statistics.
 */

public class AccountStatisticsUsage extends Request {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, AccountStatisticsUsageResponse.class);
    }

    @Override
    public Response send() {
        AccountStatisticsUsageResponse statisticsResponse = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v2/account/statistics/usage";
            // The headers must be set on the shared requester before get, since the call itself
            // carries only the URL.
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            statisticsResponse = (AccountStatisticsUsageResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return statisticsResponse;
    }
}
