package com.calrenor.sdk.apis.v4.responses;

import java.io.Serializable;

/**
 * One package of a bulk signing transaction: its id, name, status ("Completed" or "Failed") and
 * the reason of a failure.
 */
public class Packages implements Serializable {

    private long id;
    private String name;
    private String status;
    private String error;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
