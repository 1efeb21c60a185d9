/*
 * Accepts an invitation by sending a PUT to the shared invitations endpoint. The body is built
 * from an InvitationResponse that came from the Invitations list call. Listing uses POST on the
 * same URL and rejecting uses DELETE, so the HTTP verb alone decides the action. Any exception is
 * logged through printExceptionInDebug, and send then returns null.
 */
package com.calrenor.sdk.apis.v3.invitation;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.http.HttpRequester;

public class AcceptInvitation extends Request {

    private final InvitationResponse invitationResponse;

    /**
     * The enterprise name and role are read when send runs, so changes made to this object after
     * construction still reach the request.
     */
    public AcceptInvitation(InvitationResponse invitationResponse) {
        this.invitationResponse = invitationResponse;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/account/invitations/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject json = new JsonObject();
            json.addProperty("enterprise_name", invitationResponse.getEnterpriseName());
            json.addProperty("enterprise_role", invitationResponse.getEnterpriseRole());
            // Always sent as JSON true; no caller can accept without agreeing.
            json.addProperty("service_agreements", Boolean.TRUE);
            response = parseResponse(HttpRequester.getInstance().put(url, json.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
