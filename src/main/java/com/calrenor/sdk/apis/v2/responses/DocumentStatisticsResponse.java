/*
 * Carries four package counts, bound by Gson from keys named like the fields and read through
 * plain getters.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Package counts of the signed-in user by state, bound by Gson.
 */
public class DocumentStatisticsResponse extends Response implements Serializable {
    /**
     * A key missing from the reply leaves its count at 0.
     */
    private int pending;
    private int completed;
    private int declined;
    private int shared;

    public int getPending() {
        return pending;
    }

    public int getCompleted() {
        return completed;
    }

    public int getDeclined() {
        return declined;
    }

    public int getShared() {
        return shared;
    }
}
