/*
 * Lists the credentials on one signing server by posting to the stored service URL, authorised by
 * the stored decrypted access token. The reply is parsed into a CredentialsListResponse, and any
 * failure yields null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.CredentialsListResponse;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests to get the list of credentials assigned a specific user
 */
public class CredentialsListRequest extends Request {


    private final String signingServerName;

    /**
     * Instantiates a new Credentials list request.
     *
     * @param serverName        the server name
     */
    public CredentialsListRequest(String serverName) {
        this.signingServerName = serverName;
    }

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, CredentialsListResponse.class);
    }

    @Override
    public Response send() {
        try {
            /* build header */
            String url = AppSettings2.getString("url", "") + "/v4/csc/credentials/list";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            String temp = "";
            // The header token is the decrypted "access_token" setting, which is separate from the
            // token sent in the body below.
            headers.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", temp));
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            String accessToken = "access_token";
            // replace drops every "Bearer " occurrence, so "Bearer abc" gives "abc", and a value
            // without the prefix passes through unchanged instead of throwing as split(" ")[1]
            // would.
            params.put(accessToken, AppConfig.getWebsocketUrl().replace("Bearer ", ""));
            params.put("signing_server", signingServerName);

            CredentialsListResponse response = (CredentialsListResponse) this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
