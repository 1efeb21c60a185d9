/*
 * Runs a Microsoft identity platform implicit-grant sign-in (response_type=token) inside a WebView
 * supplied by the caller, and stores the access token it returns. loadLoginPage installs a
 * WebViewClient that watches for the out-of-band redirect. The client takes the token from the URL
 * fragment, saves it under MICROSOFT_OAUTH_TOKEN and reports through the ActionListener. The
 * singleton's isAuthorized flag decides whether later loads force a fresh login. reset() clears
 * both the flag and the stored token.
 */
package com.calrenor.sdk.oauth;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.listeners.ActionListener;
import com.calrenor.sdk.util.SdkUtils;

public class MicrosoftOAuthLoader {

    /**
     * Set once a token is saved, and while it is true, loads skip prompt=login. Cleared by
     * reset().
     */
    private Boolean isAuthorized = false;
    private static final MicrosoftOAuthLoader instance = new MicrosoftOAuthLoader();

    public static MicrosoftOAuthLoader getInstance() {
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadLoginPage(final WebView webView, final ActionListener listener, String clientId, String hint, String tenantId) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onTimeout();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The split leaves "urn:ietf:wg:oauth:2.0:oob". Any navigation whose URL contains
                // it is treated as the redirect.
                if(request.getUrl().toString().contains("&redirect_uri=urn:ietf:wg:oauth:2.0:oob".split("=")[1])){
                    webView.setVisibility(View.INVISIBLE);
                    if(!request.getUrl().toString().isEmpty() && request.getUrl().toString().contains("#access_token=")) {
                        // Token and type come from the fragment:
                        // "...oob#access_token=T&token_type=Bearer&expires_in=3600" gives token
                        // "T" and type "Bearer". The split depends on this parameter order.
                        final String token = request.getUrl().toString().split("#access_token=")[1].split("&token_type")[0];
                        final String type = request.getUrl().toString().split("&token_type=")[1].split("&expires_in")[0];
                        if (!token.isEmpty() && !type.isEmpty()){
                            // Both parts must be non-empty before the flag is set and the token is
                            // saved.
                            isAuthorized = true;
                            AppSettings2.saveString("MICROSOFT_OAUTH_TOKEN", token);
                            listener.onCancel();
                        }else
                            listener.onMessage("Error fetching token");
                    }else if(request.getUrl().toString().contains("error")){
                        // With a subcode, access_denied plus cancel becomes "cancel" and other
                        // errors pass through unchanged. Without a subcode, any URL containing
                        // "error" is reported as "cancel".
                        if(request.getUrl().toString().contains("error_subcode")){
                            String error = request.getUrl().toString().split("error=")[1].split("&")[0];
                            String subcode = request.getUrl().toString().split("error_subcode=")[1];
                            if (!error.isEmpty() && !subcode.isEmpty())
                                if(error.equalsIgnoreCase("access_denied") && subcode.equalsIgnoreCase("cancel"))
                                    listener.onMessage("cancel");
                                else
                                    listener.onMessage(error);
                        }else
                            listener.onMessage("cancel");

                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        String uri = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?client_id=" + clientId + "&response_type=token" +
                "&scope=openid&redirect_uri=urn:ietf:wg:oauth:2.0:oob";

        // String.replace changes every "common" in the URL built so far. In the fixed part, that
        // is the path segment, so the request moves from the common endpoint to the tenant's
        // endpoint.
        if(null!=tenantId && !tenantId.isEmpty()) uri = uri.replace("common", tenantId);

        // Forces the login screen until this instance has obtained a token.
        if(!isAuthorized)uri+="&prompt=login";
        // The hint is added only when it passes SdkUtils.isValidEmail.
        if(hint !=null && !hint.isEmpty() && SdkUtils.isValidEmail(hint)) uri += "&login_hint=" + hint;
        webView.loadUrl(uri);
    }

    /**
     * Package-private; OAuthConsentLauncher.resetAuthState calls it.
     */
    void reset(){
        isAuthorized = false;
        AppSettings2.remove("MICROSOFT_OAUTH_TOKEN");
    }
}
