/*
 * Holds the reply to package creation. Gson fills the three fields from the workflow_type,
 * workflow_mode and package_id keys, and getPackageID returns package_id.
 */
package com.calrenor.sdk.apis.v3.workflow.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class AddPackageResponse extends Response {
    @SerializedName("workflow_type")
    private String workflowType;
    @SerializedName("workflow_mode")
    private String workflowMode;
    @SerializedName("package_id")
    private String packageId;

    public String getPackageID() {
        return packageId;
    }

    public String getWorkflowMode() {
        return workflowMode;
    }

    public String getWorkflowType() {
        return workflowType;
    }
}
