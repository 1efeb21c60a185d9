package com.calrenor.sdk.apis.v4.responses;

import java.io.Serializable;

/**
 * One package in a bulk-signing status: its name, its status and, when it failed, the error.
 */
public class Packages implements Serializable {
    private String name;
    private String status;
    private String error;

    public String getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
