/*
 * Trades a provider authorization code for a token from the service by posting the signing server
 * name, the code and the OAuth URL. The reply is parsed into an AuthenticationResponse, and any
 * failure yields null. All three values are fixed at construction.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks for an authentication token towards CalreNor based on oauth2_url code.
 */
public class SHCSCTokenRequest extends Request {


    private final String serverName;
    private final String authCode;
    private final String authUrl;

    /**
     * Instantiates a new Shcsctoken request.
     *
     * @param serverName the server name
     * @param authCode   the auth code
     * @param authUrl    the auth url
     */
    public SHCSCTokenRequest(String serverName, String authCode, String authUrl) {
        this.serverName = serverName;
        this.authCode = authCode;
        this.authUrl = authUrl;
    }

    @Override
    public Response parseResponse(Response _var) {
        return (AuthenticationResponse) this.assembleResponse(_var, AuthenticationResponse.class);
    }

    @Override
    public Response send() {

        try {

            /* build header */
            String url = AppSettings2.getString("url", "") + "/v4/csc/token";
            // Starts from the base class headers; HashMap.remove is case-sensitive, so only a key
            // spelled exactly "accept-language" is dropped.
            HashMap<String, String> headers = this.assembleHeaders();
            headers.remove("accept-language");
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            params.put("signing_server", serverName);
            params.put("code", authCode);
            params.put("oauth2_url", authUrl);

            // The headers were set on the shared requester above, so post carries them even though
            // it takes only the URL and the body.
            AuthenticationResponse response = (AuthenticationResponse) this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }

    }
}
