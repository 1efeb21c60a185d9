/*
 * Runs a generic OAuth2 or OIDC authorization-code login inside a WebView supplied by the caller.
 * loadOAuthPage writes the callback into the shared static
 * ExternalAuthentications.OAUTH2Generic.REDIRECT_URI and installs a WebViewClient that intercepts
 * navigations to that callback. It then loads an authorize URL built from mainUrl. Each call
 * generates its own state UUID, which the client captures. A code with matching state is saved
 * under CODE_OAUTH_2 in AppSettings2 and reported through the ActionListener.
 */
package com.calrenor.sdk.oauth;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrenor.sdk.apis.authentication.external.ExternalAuthentications;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.listeners.ActionListener;
import com.calrenor.sdk.util.SdkUtils;

import java.util.UUID;

public class GenericOAuthLoader {

    private static final GenericOAuthLoader instance = new GenericOAuthLoader();

    public static GenericOAuthLoader getInstance() {
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadOAuthPage(final WebView webView, final ActionListener listener, String mainUrl, String scope, String clientId, String loginHint, String resource, String type) {
        // Needs system settings to exist for this WebView's context.
        String webAddress = AppSettings2.getSystemSettings(webView.getContext()).getWebAddress();
        ExternalAuthentications.OAUTH2Generic.REDIRECT_URI = "&redirect_uri=" + (!webAddress.endsWith("/") ? (webAddress + "/") : webAddress) + (type.equals("OIDC") ? "OIDC/CallBack" : "OAuth2/CallBack");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Any mainUrl containing "google" gets a fixed mobile browser user agent string.
        if(mainUrl.contains("google"))
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

        // This state is local to each call and captured by the client below, so it is not shared
        // across loads.
        final String state = UUID.randomUUID().toString();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onTimeout();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String main_url = request.getUrl().toString();
                // split("=")[1] strips "&redirect_uri=" to leave the bare callback URL. Any
                // navigation URL that contains it is handled.
                if(main_url.contains(ExternalAuthentications.OAUTH2Generic.REDIRECT_URI.split("=")[1])){
                    // The view is hidden as soon as the callback is reached, whether or not a code
                    // or an error follows.
                    webView.setVisibility(View.INVISIBLE);
                    // A code is accepted only when the state query parameter equals this call's
                    // UUID. A code with the wrong state and no error_subcode reports nothing.
                    if(!main_url.isEmpty() && main_url.contains("code=") && state.equals(request.getUrl().getQueryParameter("state"))) {
                        // Example: "...?code=abc&state=..." yields "abc".
                        final String code = main_url.split("code=")[1].split("&")[0];
                        AppSettings2.saveString("CODE_OAUTH_2", code);
                        listener.onCancel();
                    }else if(main_url.contains("error") && main_url.contains("error_subcode")){
                        // The error value runs to the next "&". The subcode is everything after
                        // "error_subcode=", up to the end of the URL.
                        String error = request.getUrl().toString().split("error=")[1].split("&")[0];
                        String subcode = request.getUrl().toString().split("error_subcode=")[1];
                        // access_denied together with cancel is reported as "cancel", and any
                        // other pair reports the error text. If either part is empty, nothing is
                        // reported.
                        if (!error.isEmpty() && !subcode.isEmpty())
                            if(error.equalsIgnoreCase("access_denied") && subcode.equalsIgnoreCase("cancel"))
                                listener.onMessage("cancel");
                            else
                                listener.onMessage(error);
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        if(!mainUrl.contains("?"))mainUrl+="?";
        else if(!mainUrl.endsWith("&")) mainUrl+="&";
        if(null!=resource && !resource.isEmpty()){
            // The trailing "&" lets client_id follow directly.
            mainUrl += "resource=" + resource + "&";
        }
        String uri = mainUrl + "client_id=" + clientId + "&response_type=code&scope=" + scope + ExternalAuthentications.OAUTH2Generic.REDIRECT_URI + "&state=" + state;
        // login_hint is added only when SdkUtils.isValidEmail accepts it.
        if(loginHint !=null && !loginHint.isEmpty() && SdkUtils.isValidEmail(loginHint)) uri += "&login_hint=" + loginHint;
        webView.loadUrl(uri);
    }
}
