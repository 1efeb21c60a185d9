package com.calrenor.sdk.apis.v4.responses;

import java.io.Serializable;

/**
 * A package that the bulk pre-check left out, with the reason.
 */
public class FailedPackage implements Serializable {

    private long id;
    private String error;

    public long getId() {
        return id;
    }

    public String getError() {
        return error;
    }
}
