/*
 * Carries a document hash together with the name of its hashing algorithm and a state string, all
 * read from the JSON reply into plain mutable fields.
 */
package com.calrenor.sdk.apis.csc.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

/**
 * Object to parse a document hash response.
 */

public class GetDocumentHashResponse extends Response {

    private String hash;
    /**
     * The JSON key is the snake-case "hashing_algo", so without this annotation the field would
     * stay null.
     */
    @SerializedName("hashing_algo")
    private String hashingAlgo;
    private String state;

    public String getHash() {
        return hash;
    }

    public String getHashingAlgo() {
        return hashingAlgo;
    }

    public String getState() {
        return state;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHashingAlgo(String hashingAlgo) {
        this.hashingAlgo = hashingAlgo;
    }

    public void setState(String state) {
        this.state = state;
    }
}
