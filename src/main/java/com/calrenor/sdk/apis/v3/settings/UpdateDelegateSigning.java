/*
 * Switches delegate signing on or off by PUTting a JSON body to the delegate settings path, the
 * same path DelegateSettings reads, and parses the reply as a plain Response. The body always
 * carries enabled. The delegate's email, name, from and to go in only when enabled is true.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateDelegateSigning extends Request {
    private final boolean enabled;
    private final String userEmail;
    private final String from;
    private final String to;
    private final String userName;

    /**
     * The argument order is enabled, email, name, from, to, which differs from the field order;
     * email and name are both Strings, so swapping them still compiles.
     */
    public UpdateDelegateSigning(boolean enabled, String userEmail, String userName, String from, String to) {
        this.enabled = enabled;
        this.userEmail = userEmail;
        this.from = from;
        this.to = to;
        this.userName = userName;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response result = null;
        try {
            String requestLink = AppSettings2.getString("url", "");
            requestLink = requestLink + "/v4/settings/delegate/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject delegate = new JsonObject();
            delegate.addProperty("user_email", userEmail);
            delegate.addProperty("user_name", userName);
            delegate.addProperty("from", from);
            delegate.addProperty("to", to);

            JsonObject base = new JsonObject();
            base.addProperty("enabled", enabled);
            // Example: enabled false sends {"enabled":false} and the delegate built above is
            // dropped; enabled true sends
            // {"enabled":true,"delegate":{"user_email":...,"user_name":...,"from":...,"to":...}}.
            if (enabled) {
                base.add("delegate", delegate);
            }

            result = parseResponse(HttpRequester.getInstance().put(requestLink, base.toString()));
        } catch (Exception e) {
            // a failed request yields null
            printExceptionInDebug(e);
        }
        return result;
    }
}
