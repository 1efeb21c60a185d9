/*
 * Revokes the current access token through the OAuth "oauth2/revoke" endpoint. The client is
 * identified by AppConfig.getClientId() instead of an Authorization header, and the reply is
 * parsed as a plain Response.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

public class CSCRevokeTokenRequest extends Request {
    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, Response.class);
    }

    @Override
    public Response send() {
        try {
            /* build header */
            String url = AppConfig.getBaseUrl() + "oauth2/revoke";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            // The token is the second space-separated word of the stored value, e.g. "Bearer abc"
            // gives "abc"; token_type_hint tells the server which kind of token to look up first.
            params.put("token", AppConfig.getWebsocketUrl().split(" ")[1]);
            params.put("token_type_hint", "access_token");
            params.put("client_id", AppConfig.getClientId());

            Response response = this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
