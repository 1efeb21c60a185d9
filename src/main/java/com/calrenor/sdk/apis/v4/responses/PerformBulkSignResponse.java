package com.calrenor.sdk.apis.v4.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

/**
 * Reply to the bulk signing call: the server's message, and the transaction id that the status
 * call asks about.
 */
public class PerformBulkSignResponse extends Response {

    @SerializedName("transaction_id")
    private String transactionId;

    public String getTransactionId() {
        return transactionId;
    }
}
