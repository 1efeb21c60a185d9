/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): the signing requests waiting
 * for this device. The oldest one (transaction id, base64 authorisation data, hash algorithm) is the
 * one to act on; pending lists them all. No transaction id means none is waiting.
 */
package com.gosign.sdk.apis.ras.responses;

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
    @SerializedName("document_name")
    private String documentName;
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

    public String getDocumentName() {
        return documentName;
    }

    public List<GetAuthorizedSigningResponse> getPending() {
        return pending;
    }

    /**
     * The same request, to be answered with a decline: the server takes the decline of a
     * transaction at "<transaction id>/decline".
     */
    public GetAuthorizedSigningResponse declined() {
        GetAuthorizedSigningResponse copy = new GetAuthorizedSigningResponse();
        copy.transactionID = transactionID + "/decline";
        copy.request = request;
        copy.hashAlgorithm = hashAlgorithm;
        copy.documentName = documentName;
        return copy;
    }
}
