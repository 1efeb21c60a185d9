/*
 * Posts a new contact, made of an email and a name, to the contacts settings endpoint and turns
 * the HTTP reply into a plain Response. send builds the URL from the stored url setting, sets the
 * shared requester's headers, posts the JSON body and hands the reply to parseResponse. Any
 * exception along the way is logged and makes send return null.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class AddContact extends Request {

    private final String email;
    private final String name;

    public AddContact(String email, String name) {
        // Contacts are not tied to a package, so the base request gets a null package ID.
        super(null);
        this.email = email;
        this.name = name;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        return assembleResponse(baseResponse, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            // The base comes from the url setting, falling back to an empty string, which leaves a
            // path-only URL.
            String url = AppSettings2.getString("url", "") + "/v4/settings/" + "/contacts/";
            // Headers live on the shared HttpRequester instance, so they are set just before the
            // post that needs them.
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject json = new JsonObject();
            json.addProperty("user_email", email);
            json.addProperty("user_name", name);
            Response jsonResponse = HttpRequester.getInstance().post(url, json.toString());
            response = parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
