package com.calrenor.sdk.http;

import android.content.Context;

import com.calrenor.sdk.apis.v3.workflow.responses.AddPackageResponse;

/**
 * The package being prepared, one per process: its id is set when the package is added or
 * opened, and reset() clears it before the next preparation starts.
 */
public class PackageCreator {
    private static PackageCreator instance;
    private String packageId;

    public static synchronized PackageCreator getInstance(Context context) {
        if (instance == null) {
            instance = new PackageCreator();
        }
        return instance;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Keeps the new package's id; a failed or missing response leaves the current id as it was.
     */
    public void onPackageAdded(AddPackageResponse response) {
        if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
            packageId = response.getPackageID();
        }
    }

    public void reset() {
        packageId = null;
    }
}
