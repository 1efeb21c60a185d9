/*
 * Models the reply to the bulk pre-sign call: an array of failed packages read from
 * "failed_packages" and a Tasks object of flags read from "tasks". Keys missing from the reply
 * leave their fields null.
 */
package com.calrenor.sdk.apis.v4.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class BulkSignPreResponse extends Response {
    @SerializedName(value = "failed_packages")
    private FailedPackage[] failedPackages;

    @SerializedName(value = "tasks")
    private Tasks tasks;

    public FailedPackage[] getFailedPackages() {
        return failedPackages;
    }

    public Tasks getTasks() {
        return tasks;
    }

    public void setFailedPackages(FailedPackage[] failedPackages) {
        this.failedPackages = failedPackages;
    }

    public void setTasks(Tasks tasks) {
        this.tasks = tasks;
    }
}
