/*
 * Fetches the user permissions for one step of a document's workflow with a GET on
 * "/v2/documents/{packageID}/workflow/{order}/permissions" and parses them into a
 * PermissionsResponse. Because order can be changed with setOrder, one instance can be reused for
 * different steps. send returns null on any exception.
 */
package com.calrenor.sdk.apis.v2;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.PermissionsResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Request for getting permissions of users for package id
 */

public class PermissionsRequest extends Request {

    private String order;

    public PermissionsRequest(String packageID, String order) {
        super(packageID);
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, PermissionsResponse.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // For packageID "abc" and order "2", this requests
            // "/v2/documents/abc/workflow/2/permissions". A null order is written into the path as
            // the text "null".
            String url = AppSettings2.getString("url", "") + "/v2/documents/" + packageID + "/workflow/" + order + "/permissions";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    /**
     * The new order takes effect only on the next call to send.
     */
    public void setOrder(String order) {
        this.order = order;
    }
}
