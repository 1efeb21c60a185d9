/*
 * Revokes the current token at the service's "/v4/csc/token/revoke" endpoint, taking the signing
 * server, token and OAuth URL all from AppConfig. The reply is parsed as a plain Response, and any
 * failure yields null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Revokes access token towards CalreNor.
 */
public class SHRevokeTokenRequest extends Request {

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, Response.class);
    }

    @Override
    public Response send() {
        try {

            /* build header */
            String url = AppSettings2.getString("url", "") + "/v4/csc/token/revoke";
            // Uses the base class headers without the exact "accept-language" key, as the token
            // request does.
            HashMap<String, String> headers = this.assembleHeaders();
            headers.remove("accept-language");
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            params.put("signing_server", AppConfig.getSigningServer());
            // The token is the second space-separated word of the stored value, e.g. "Bearer abc"
            // gives "abc"; oauth2_url is the AppConfig.getCdnUrl() value.
            params.put("access_token", AppConfig.getWebsocketUrl().split(" ")[1]);
            params.put("oauth2_url", AppConfig.getCdnUrl());

            Response response = this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
