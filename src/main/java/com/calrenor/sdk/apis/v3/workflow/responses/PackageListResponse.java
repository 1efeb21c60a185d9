package com.calrenor.sdk.apis.v3.workflow.responses;

import com.calrenor.sdk.apis.Response;

import java.util.ArrayList;

/**
 * One page of packages of a status. An empty page leaves the list null.
 */
public class PackageListResponse extends Response {
    private ArrayList<PackageResponse> packages;

    public ArrayList<PackageResponse> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<PackageResponse> packages) {
        this.packages = packages;
    }
}
