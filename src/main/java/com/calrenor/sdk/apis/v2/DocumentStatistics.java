/*
 * Fetches document statistics for the account and parses them into a DocumentStatisticsResponse.
 * The path used is "/v4/account/statistics/documents/", with a trailing slash, under the same
 * configured base URL as the other requests. send returns null when any step throws.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Statistics api.
 */

public class DocumentStatistics extends Request {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, DocumentStatisticsResponse.class);
    }

    @Override
    public Response send() {
        DocumentStatisticsResponse statisticsResponse = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/account/statistics/documents/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            // A failed request or an unexpected response type ends in the catch, and the method
            // returns null.
            statisticsResponse = (DocumentStatisticsResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return statisticsResponse;
    }
}
