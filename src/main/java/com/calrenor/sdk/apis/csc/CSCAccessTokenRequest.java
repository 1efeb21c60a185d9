/*
 * Exchanges an OAuth 2.0 authorization code for tokens at the provider's token endpoint and parses
 * the reply into an AuthenticationResponse. The constructor fixes the code, client id and secret
 * through private setters, so only the base URL can change afterwards. send reads all four values
 * when it runs, and any failure yields null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Obtains an access token from provider.
 */
public class CSCAccessTokenRequest extends Request {
    private String baseUrl;
    private String authCode;
    private String clientId;
    private String clientSecret;

    /**
     * Instantiates a new Cscaccess token request.
     *
     * @param _baseUrl      the base url
     * @param _authCode     the auth code
     * @param _clientId     the client id
     * @param _clientSecret the client secret
     */
    public CSCAccessTokenRequest(String _baseUrl, String _authCode, String _clientId, String _clientSecret) {
        this.setBaseUrl(_baseUrl);
        this.setAuthCode(_authCode);
        this.setClientId(_clientId);
        this.setClientSecret(_clientSecret);
    }

    private void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    private void setClientId(String clientId) {
        this.clientId = clientId;
    }

    private void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, AuthenticationResponse.class);
    }

    @Override
    public Response send() {
        // baseUrl is joined to "oauth2/token" without a separator, so it must end in "/": a base
        // of "x/" gives "x/oauth2/token", while "x" would give "xoauth2/token".
        try {
            /* build header */
            String url = baseUrl + "oauth2/token";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            // grant_type is fixed to authorization_code, so this request only exchanges a code and
            // never refreshes a token.
            params.put("grant_type", "authorization_code");
            params.put("code", authCode);
            params.put("client_id", clientId);
            // The secret is sent only when non-empty, so a client without a secret can use the
            // same request.
            if (clientSecret != null && !clientSecret.isEmpty())
                params.put("client_secret", clientSecret);
            // The redirect_uri comes from AppConfig.getUploadUrl() and must equal the one sent in
            // the authorization request, as OAuth 2.0 requires for a code exchange.
            params.put("redirect_uri", AppConfig.getUploadUrl());

            AuthenticationResponse response = (AuthenticationResponse) this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Sets base url.
     *
     * @param baseUrl the base url
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
