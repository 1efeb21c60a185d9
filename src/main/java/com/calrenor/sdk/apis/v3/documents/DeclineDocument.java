/*
 * Declines a package by POSTing a JSON body that carries the reason. The gatekeeper flag, which
 * must be set through setGateKeeper before send, decides the URL path. Errors are printed through
 * printExceptionInDebug and send then returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * {@link Request} Class for declining a Document
 */
public class DeclineDocument extends Request {
    /**
     * Starts false, so a request without setGateKeeper(true) goes to the plain decline endpoint.
     */
    private boolean isGateKeeper;
    private String order;
    private final String reason;

    public DeclineDocument(final String pckgId, final String order, final String reason) {
        super(pckgId);
        this.order = order;
        this.reason = reason;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response  postResponse = null;
        try {
            String gateKeeper = "";
            if (isGateKeeper) gateKeeper = "/gatekeeper";
            // For package "P1" with the flag set, this builds
            // "/v4/packages/P1/gatekeeper/decline", and "/v4/packages/P1/decline" otherwise.
            final String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + gateKeeper  + "/decline";

            // Assemble headers
            HttpRequester.getInstance().setHeaders(assembleHeaders());


            // The body is {"reason": ...}; a null reason becomes a JSON null.
            JsonObject reasonObj = new JsonObject();
            reasonObj.addProperty("reason",reason);

            // Send request
            final Response response = HttpRequester.getInstance().post(url, reasonObj.toString());

            // Parse response
            postResponse = parseResponse(response);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        // Null when any step threw.
        return postResponse;
    }

    public void setGateKeeper(boolean gateKeeper) {
        this.isGateKeeper = gateKeeper;
    }
}
