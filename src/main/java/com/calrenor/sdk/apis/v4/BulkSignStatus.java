/*
 * Checks the progress of a bulk signing transaction by posting {"transaction_id": ...} to
 * /v4/packages/sign/status. The reply is parsed into a BulkSignStatusResponse with an overall
 * status and one entry per package. Errors are printed and give a null result.
 */
package com.calrenor.sdk.apis.v4;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v4.responses.BulkSignStatusResponse;
import com.calrenor.sdk.http.HttpRequester;

import org.json.JSONObject;

public class BulkSignStatus extends Request {

    private final String transactionId;

    public BulkSignStatus(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public Response send() {
        BulkSignStatusResponse bulkSignStatusResponse = null;

        try {
            String url;
            String baseUrl = AppSettings2.getString("url", "");
            url = baseUrl + "/v4/packages/sign/status";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JSONObject body = new JSONObject();
            // With org.json, putting a null value removes the key, so a null transactionId sends
            // "{}".
            body.put("transaction_id", transactionId);
            String bodyRequest = body.toString();

            bulkSignStatusResponse = (BulkSignStatusResponse) parseResponse(HttpRequester.getInstance().post(url, bodyRequest));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return bulkSignStatusResponse;
    }

    @Override
    public BulkSignStatusResponse parseResponse(Response response) {
        return (BulkSignStatusResponse) assembleResponse(response, BulkSignStatusResponse.class);
    }
}
