/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): the signing requests waiting
 * for this device. The first one (transaction id, base64 authorisation data, hash algorithm) is the
 * one to act on; pending lists them all. No transaction id means none is waiting. The authorisation
 * data states the decision (<Decision>APPROVE</Decision>); declined() turns it into a decline.
 */
package com.gosign.sdk.apis.ras.responses;

import android.util.Base64;

import com.calrenor.sdk.apis.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetAuthorizedSigningResponse extends Response {

    @SerializedName("transaction_id")
    private String transactionID;
    private String request;
    @SerializedName("hash_algorithm")
    private String hashAlgorithm;
    private String description;
    private List<GetAuthorizedSigningResponse> pending = new ArrayList<>();

    public String getTransactionID() {
        return transactionID;
    }

    public String getRequest() {
        return request;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public String getDescription() {
        return description;
    }

    public List<GetAuthorizedSigningResponse> getPending() {
        return pending;
    }

    public GetAuthorizedSigningResponse declined() {
        GetAuthorizedSigningResponse copy = new GetAuthorizedSigningResponse();
        copy.transactionID = transactionID;
        copy.hashAlgorithm = hashAlgorithm;
        copy.description = description;
        String data = new String(Base64.decode(request, Base64.NO_WRAP))
                .replace("<Decision>APPROVE</Decision>", "<Decision>DECLINE</Decision>");
        copy.request = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        return copy;
    }
}
