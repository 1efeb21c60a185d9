/*
 * Lists the invitations for one email address. send posts {"user_email": ...} to the invitations
 * endpoint, and parseResponse turns the JSON array in the reply into an InvitationListResponse
 * that keeps the original status code and message. The bearer token is chosen by whether the user
 * is registered. Any failure, including one inside parseResponse, is caught in send, which then
 * returns null.
 */
package com.calrenor.sdk.apis.v3.invitation;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.Collections;
import java.util.HashMap;

public class Invitations extends Request {

    /**
     * Picks the token source: the decrypted access_token when true, or the
     * client_credential_access_token setting as stored when false.
     */
    private final boolean isRegisteredUser;

    private final String userEmail;

    public Invitations(String userEmail, boolean isRegisteredUser) {
        this.userEmail = userEmail;
        this.isRegisteredUser = isRegisteredUser;
    }

    @Override
    public Response parseResponse(Response response) {
        InvitationListResponse invitationListResponse = new InvitationListResponse();
        Gson gson = new Gson();
        // The body must be a top-level JSON array. Gson returns null for a null or empty body, and
        // Collections.addAll then throws, so send returns null instead of an empty list.
        InvitationResponse[] invitationArr = gson.fromJson(response.getJsonResponse(), InvitationResponse[].class);
        // Adds to the list the getter returns, which relies on InvitationListResponse handing back
        // its live list.
        Collections.addAll(invitationListResponse.getInvitationList(), invitationArr);

        invitationListResponse.setStatusCode(response.getStatusCode());
        invitationListResponse.setStatusMessage(response.getStatusMessage());

        return invitationListResponse;
    }

    @Override
    public Response send() {
        InvitationListResponse response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/account/invitations/";
            HashMap map = assembleHeaders();
            // map.put replaces any Authorization entry that assembleHeaders may already have put
            // in the map.
            if (isRegisteredUser)
                map.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", ""));
            else
                map.put("Authorization", "Bearer " + AppSettings2.getString("client_credential_access_token", ""));
            // Headers are set on the requester before post is called, so the token chosen here is
            // the one the request uses.
            HttpRequester.getInstance().setHeaders(map);
            JsonObject json = new JsonObject();
            json.addProperty("user_email", userEmail);

            response = (InvitationListResponse) parseResponse(HttpRequester.getInstance().post(url, json.toString()));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
