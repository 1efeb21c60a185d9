/*
 * Holds one invitation as Gson maps it from the list reply. The snake_case JSON keys are bound
 * through @SerializedName. AcceptInvitation reads the name and role back to build its PUT body,
 * while invitedBy is only read by callers.
 */
package com.calrenor.sdk.apis.v3.invitation.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class InvitationResponse extends Response implements Serializable {

    @SerializedName("enterprise_name")
    private String enterpriseName;

    @SerializedName("enterprise_role")
    private String enterpriseRole;

    @SerializedName("invited_by")
    private String invitedBy;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getEnterpriseRole() {
        return enterpriseRole;
    }

    public String getInvitedBy() {
        return invitedBy;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setEnterpriseRole(String enterpriseRole) {
        this.enterpriseRole = enterpriseRole;
    }

    public void setInvitedBy(String invitedBy) {
        this.invitedBy = invitedBy;
    }
}
