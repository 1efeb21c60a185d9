package com.calrenor.sdk.apis.v2.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

/**
 * Counts of the signed-in user's packages by status, as the statistics call returns them. It is
 * stored as JSON in the preferences and passed between screens as an extra.
 */
public class DocumentStatisticsResponse extends Response implements Serializable {
    private int pending;
    private int completed;
    private int declined;
    private int shared;

    public int getCompleted() {
        return completed;
    }

    public int getDeclined() {
        return declined;
    }

    public int getPending() {
        return pending;
    }

    public int getShared() {
        return shared;
    }
}
