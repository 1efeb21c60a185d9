/*
 * Performs the token request against <url>/authenticate as a form-encoded POST. send() builds the
 * body from the grant type, a client id and secret decrypted through KeystoreCipher, and
 * grant-specific fields. It adds an optional OTP and terms flag as headers, posts the request
 * (passing a timeout of 30 for refresh), and parses the reply into an AuthenticationResponse.
 * After a parsed reply it stores the base URL and grant type in AppSettings2. An IOException
 * during the exchange becomes a response with the login timeout code.
 */
package com.calrenor.sdk.apis.authentication;

import android.content.Context;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.http.KeystoreCipher;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LoginAuthentication extends Request {

    private final String grantType;
    private boolean isTermsAgreed;
    private String otp;
    private String password;
    private String url;
    private String username;

    /**
     * Only this constructor passes an empty package id to the base; the others leave packageID
     * null.
     */
    public LoginAuthentication(Context activity, String url, String username, String password, String grantType) {
        super("");
        this.activity = activity;
        this.url = url;
        this.username = username;
        this.password = password;
        this.grantType = grantType;
    }

    public LoginAuthentication(Context activity, String url, String grantType) {

        this.activity = activity;
        this.url = url;
        this.grantType = grantType;
    }

    /**
     * Reads the base URL from the stored url setting, which send() writes after each parsed reply.
     * An unset setting gives an empty base.
     */
    public LoginAuthentication(Context activity, String grantType) {

        this.activity = activity;

        this.grantType = grantType;
        this.url = AppSettings2.getString("url", "");
    }

    public String getGrantType() {
        return grantType;
    }

    public String getOtp() {
        return otp;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }


    /**
     * Reads x-otp and x-mobile-number unconditionally, so absent headers leave those fields null.
     * The JSON body must parse to a non-null object for the setters to run.
     */
    @Override
    public Response parseResponse(Response response) {
        AuthenticationResponse authenticationResponse = new Gson().fromJson(response.getJsonResponse(), AuthenticationResponse.class);
        authenticationResponse.setStatusCode(response.getStatusCode());
        authenticationResponse.setStatusMessage(response.getStatusMessage());
        authenticationResponse.setOtpAccessToken(response.getResponseHeaders().get("x-otp"));
        authenticationResponse.setMobileNumber(response.getResponseHeaders().get("x-mobile-number"));
        authenticationResponse.setResponseHeaders(response.getResponseHeaders());
        return authenticationResponse;
    }


    @Override
    public Response send() {

        Response response = null;

        try {
            try {
                String urlWithEndPoint = getUrl();
                urlWithEndPoint += "/authenticate";

                // Example: grant type password with user a@b gives
                // grant_type=password&client_id=…&client_secret=…&username=a%40b&password=…&scope=,
                // with each name and value URL-encoded as UTF-8.
                String body = java.net.URLEncoder.encode("grant_type", "UTF-8") + "=" + URLEncoder.encode(grantType, "UTF-8");
                String clientId = KeystoreCipher.getInstance().decryptDefault("5nXtJbtMxoEnLvH6cxblyRo3t8gFGCIXRA==");
                String clientSecret = KeystoreCipher.getInstance().decryptDefault("8n/8GTJh4rZZUkt1r80qQhTIQ3uSkFuDpPrVsOynxbAV6BQI+ejJJXZ0M0Zv2JufEECh7Erm");

                body += "&" + java.net.URLEncoder.encode("client_id", "UTF-8") + "=" + URLEncoder.encode(clientId, "UTF-8");
                body += "&" + java.net.URLEncoder.encode("client_secret", "UTF-8") + "=" + URLEncoder.encode(clientSecret, "UTF-8");
                // Grant types outside the four cases send only grant type, client id and secret.
                // The client_credentials case rebuilds exactly that same three-field body.
                switch (grantType) {
                    case "password":
                    case "active_directory":
                        // username and password must be set for these grants. URLEncoder.encode
                        // throws on null, and the outer catch turns that into a null result.
                        body += "&" + java.net.URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(this.username, "UTF-8");
                        body += "&" + java.net.URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(this.password, "UTF-8");
                        body += "&" + java.net.URLEncoder.encode("scope", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
                        break;
                    case "refresh_token":
                        // Uses the stored refresh token; an unset one is sent as an empty value.
                        body += "&" + java.net.URLEncoder.encode("refresh_token", "UTF-8") + "=" + URLEncoder.encode(AppSettings2.getDecryptedString("refresh_token", ""), "UTF-8");
                        break;
                    case "client_credentials":
                        body = java.net.URLEncoder.encode("grant_type", "UTF-8") + "=" + URLEncoder.encode(grantType, "UTF-8");
                        body += "&" + java.net.URLEncoder.encode("client_id", "UTF-8") + "=" + URLEncoder.encode(clientId, "UTF-8");
                        body += "&" + java.net.URLEncoder.encode("client_secret", "UTF-8") + "=" + URLEncoder.encode(clientSecret, "UTF-8");
                }

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Falls back to en-US here, while the other requests send an empty language.
                headers.put("accept-language", AppSettings2.getString("language", "en-US"));
                // Hyphens are stripped, so an OTP entered as 123-456 is sent as 123456.
                if (this.otp != null)
                    headers.put("x-otp", this.otp.replace("-", ""));
                if(isTermsAgreed)
                {
                    headers.put("x-terms-agreed", String.valueOf(isTermsAgreed));
                }
                HttpRequester.getInstance().setHeaders(headers);

                Response serverResponse;
                // Refresh calls go through postWithTimeout with 30 as the limit; every other grant
                // uses the plain post.
                if (grantType.equalsIgnoreCase("refresh_token"))
                    serverResponse = HttpRequester.getInstance().postWithTimeout(urlWithEndPoint, body, 30);
                else
                    serverResponse = HttpRequester.getInstance().post(urlWithEndPoint, body);
                response = parseResponse(serverResponse);

                // Saved only after the post and parse complete without throwing, so a failed
                // exchange leaves the previous url and grant_type settings untouched.
                AppSettings2.saveString("url", getUrl());
                AppSettings2.saveString("grant_type", grantType);
            } catch (IOException ioe) {
                // network failures are reported as a login timeout
                response = new AuthenticationResponse();
                // No body or headers are set, so this response's message fields stay null.
                response.setStatusCode(Response.STATUS_CODE_LOGIN_REQUEST_TIMEOUT);
            }
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        // Null when anything other than an IOException is thrown, such as a null field passed to
        // URLEncoder or a parse failure.
        return response;

    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTermsAgreed(boolean terms)
    {
        isTermsAgreed = terms;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
