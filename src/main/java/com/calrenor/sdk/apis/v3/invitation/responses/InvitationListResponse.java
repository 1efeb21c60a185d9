/*
 * Holds the list of invitations that Invitations.parseResponse builds, together with the status
 * fields inherited from Response.
 */
package com.calrenor.sdk.apis.v3.invitation.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InvitationListResponse extends Response implements Serializable {
    /**
     * Starts as an empty ArrayList, so the getter is non-null unless setInvitationList is given
     * null.
     */
    private List<InvitationResponse> invitationList = new ArrayList<InvitationResponse>();

    public List<InvitationResponse> getInvitationList() {
        return invitationList;
    }

    public void setInvitationList(List<InvitationResponse> invitationList) {
        this.invitationList = invitationList;
    }
}
