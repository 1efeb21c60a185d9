/*
 * Runs a CSC OAuth authorization-code login inside a WebView supplied by the caller.
 * loadAuthorizationPage builds the authorize URL, installs a WebViewClient and loads the page. The
 * client checks each navigation for the callback URL and compares the returned state with the one
 * generated for this load. When they match, it stores the code in authCode and reports through the
 * ActionListener. The instance is a process-wide singleton, so redirectUri, state and authCode
 * carry over between loads, and each new load replaces state.
 */
package com.calrenor.sdk.oauth;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.listeners.ActionListener;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class CscOAuthLoader {

    /**
     * Cleared by reset(), which OAuthConsentLauncher.resetAuthState calls.
     */
    public Boolean authorized = false;
    /**
     * Holds the last code whose state matched; reset() does not clear it.
     */
    public String authCode = "";
    private static final CscOAuthLoader instance = new CscOAuthLoader();
    /**
     * Holds the whole query fragment "&redirect_uri=<url>", and split("=")[1] recovers the bare
     * URL. If system settings are null, it stays empty or keeps the previous load's value.
     */
    private String redirectUri = "";
    private String state = "";
    private final SecureRandom random = new SecureRandom();

    public static CscOAuthLoader getInstance() {
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadAuthorizationPage(final WebView webView, final ActionListener listener, String clientId, String baseUrl, final String scope, String credentialId, int numSignatures, String hash, String description) {
        webView.getSettings().setJavaScriptEnabled(true);
        // The state is 130 random bits written in base 32, so it has at most 26 characters. A
        // fresh value is made for every load, so a callback from an earlier page fails the state
        // check.
        state = new BigInteger(130, random).toString(32);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load, not only the first one.
                listener.onTimeout();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if(!redirectUri.isEmpty() && request.getUrl().toString().startsWith(redirectUri.split("=")[1])){
                    if(!request.getUrl().toString().isEmpty() && request.getUrl().toString().contains("code=")) {
                        webView.setVisibility(View.INVISIBLE);
                        // Takes the text between "code=" and the next "&":
                        // ".../CallBack?code=abc&state=xyz" gives "abc".
                        final String code = request.getUrl().toString().split("code=")[1].split("&")[0];
                        // The code is kept only if it is non-empty and the state equals this
                        // load's value.
                        if (!code.isEmpty() && state.equals(request.getUrl().getQueryParameter("state"))){
                            authCode=code;
                            listener.onCancel();
                        }else
                            listener.onMessage("Error fetching code");
                    }else if(request.getUrl().toString().contains("error_description=")){
                        // Reads the raw URL text up to "&state", so the value is not decoded. An
                        // empty value reports nothing.
                        String error = request.getUrl().toString().split("error_description=")[1].split("&state")[0];
                        if (!error.isEmpty()) {
                            webView.setVisibility(View.INVISIBLE);
                            listener.onMessage(error);
                        }
                    }
                }
                // The default returns false, so the WebView still loads the callback URL.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // The web address is joined directly to "CSC/OAuth/CallBack", so any slash between them
        // must come from the stored address.
        if(AppSettings2.getSystemSettings(webView.getContext()) != null)
            redirectUri = "&redirect_uri=" + AppSettings2.getSystemSettings(webView.getContext()).getWebAddress() + "CSC/OAuth/CallBack";
        // Passes the bare callback URL to AppConfig.setUploadUrl.
        if (!redirectUri.isEmpty()) AppConfig.setUploadUrl(redirectUri.split("=")[1]);
        String uri = baseUrl + "oauth2/authorize?client_id=" + clientId + "&response_type=code" + redirectUri + "&scope=" + scope;
        // Only the "credential" scope adds the credential ID, the signature count, the description
        // and the hash.
        if (scope.equals("credential")) {
            uri += "&credentialID=" + credentialId + "&numSignatures=" + numSignatures ;
            try {
                // The description is URL-encoded, and if encoding throws, the parameter is left
                // out. The hash is appended exactly as given.
                uri += "&_description="+ URLEncoder.encode(description,"UTF-8") ;
            } catch (UnsupportedEncodingException e) {
                //do nothing here
            }
            if(hash !=null && !hash.isEmpty()) uri += "&hash=" + hash;
        }
        // In debug mode the session id is appended as account_token.
        if (AppConfig.isDebugMode()) {
            uri += "&account_token=" + AppConfig.getSessionId();
        }
        // The language falls back to "en-US". The state goes last and is the value checked in
        // shouldOverrideUrlLoading.
        uri += "&lang=" + AppSettings2.getString("language", "en-US") + "&state=" + state;
        webView.loadUrl(uri);
    }

    /**
     * Clears only authorized; authCode, state and redirectUri keep their values.
     */
    public void reset(){
        authorized = false;
    }
}
