/*
 * Fetches an account token for one named signing server with a GET to the stored service URL,
 * authorised by the stored decrypted access token. The reply is turned into an
 * AccountTokenResponse, and any failure yields null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.AccountTokenResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Requests an account token for a specific signing server
 */
public class AccountTokenRequest extends Request {


    private final String serverName;

    /**
     * Instantiates a new Accont token request.
     *
     * @param serverName        the server name
     */
    public AccountTokenRequest(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, AccountTokenResponse.class);

    }

    @Override
    public Response send() {

        try {

            /* build header */
            String url = "url";
            String blank = "";
            String urlSuffix = "/v4/csc/accountToken?signing_server=";
            // The base comes from the "url" setting, with an empty string as the default argument,
            // followed by the fixed suffix.
            String requestUrl = AppSettings2.getString(url, blank) + urlSuffix;
            // The server name is URL-encoded, e.g. "my server" becomes "my+server"; a null name
            // throws inside the try, so send returns null.
            requestUrl = requestUrl + URLEncoder.encode(serverName, "UTF-8");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            String temp = "";
            headers.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", temp));
            // Headers live on the shared requester instance, so they are set before the get, which
            // takes only the URL.
            HttpRequester.getInstance().setHeaders(headers);

            AccountTokenResponse response = (AccountTokenResponse) this.parseResponse(HttpRequester.getInstance().get(requestUrl));
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
