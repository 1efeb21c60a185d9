/*
 * Models the reply to the bulk status call: the overall "status" string is stored as bulkStatus,
 * with one Packages entry per element of the "packages" array. Missing keys leave their fields
 * null.
 */
package com.calrenor.sdk.apis.v4.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class BulkSignStatusResponse extends Response {
    @SerializedName(value = "status")
    private String bulkStatus;

    @SerializedName(value = "packages")
    private Packages[] packages;

    public String getBulkStatus() {
        return bulkStatus;
    }

    public Packages[] getPackages() {
        return packages;
    }

    public void setBulkStatus(String bulkStatus) {
        this.bulkStatus = bulkStatus;
    }

    public void setPackages(Packages[] packages) {
        this.packages = packages;
    }
}
