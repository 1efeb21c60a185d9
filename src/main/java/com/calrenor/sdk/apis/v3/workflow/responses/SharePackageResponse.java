/*
 * Carries the shared documents built by SharePackage.parseResponse. Gson fills each ShareDocument
 * from the package_id and documents keys.
 */
package com.calrenor.sdk.apis.v3.workflow.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of share package
 */
public class SharePackageResponse extends Response implements Serializable {
    /**
     * Starts as an empty list, so a reply with a blank body still yields a list from the getter
     * unless the setter is given null.
     */
    private List<ShareDocument> sharedDocumentList = new ArrayList<>();

    public List<ShareDocument> getSharedDocumentList() {
        return sharedDocumentList;
    }

    public void setSharedDocumentList(List<ShareDocument> sharedDocumentList) {
        this.sharedDocumentList = sharedDocumentList;
    }

    public static class ShareDocument implements Serializable {
        @SerializedName("package_id")
        private String packageId;
        @SerializedName("documents")
        private String[] documents;
    }
}
