/*
 * Revokes the current access token through the provider's "auth/revoke" endpoint. The stored
 * Authorization value is sent as the header and, without its first word, as the token; the reply
 * is parsed as a plain Response.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Used to revoke an access token
 */
public class CSCRevokeTokenAuthRequest extends Request {

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, Response.class);
    }

    @Override
    public Response send() {
        try {
            /* build header */
            String url = AppConfig.getBaseUrl() + "auth/revoke";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", AppConfig.getWebsocketUrl());
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            // split(" ")[1] takes the second word, e.g. "Bearer abc" gives "abc"; a value without
            // a space throws, and send returns null.
            params.put("token", AppConfig.getWebsocketUrl().split(" ")[1]);
            params.put("token_type", "access_token");

            Response response = this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
