package com.calrenor.sdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.calrenor.sdk.activities.OAuthConsentActivity;

public class OAuthConsentLauncher {
    /**
     * Launches the OAuth consent page.
     * @param activity The current activity that will host the OAuth view.
     * @param requestCode An integer request code that you can later use in your
     *                    {@link android.app.Activity#onActivityResult(int, int, Intent)}
     *                    implementation to determine which request is succeeded.
     * @param clientId The client id used for the OAuth flow.
     * @param authenticationType The external authentication type.
     * @param loginHint  loginHint for the authentication system (ex: user@example.com)
     * @param tenantId Azure tenant id.
     */
    public static void startOAuthConsent(Activity activity, int requestCode, String clientId, String authenticationType, String loginHint, String tenantId) {
        Intent intent = new Intent(activity, OAuthConsentActivity.class);
        intent.putExtra("authentication_type", authenticationType);
        intent.putExtra("client_id", clientId);
        intent.putExtra("login_hint", loginHint);
        intent.putExtra("tenant_id", tenantId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches the OAuth2 consent page.
     * @param activity The current activity that will host the OAuth view.
     * @param requestCode An integer request code that you can later use in your
     *                    {@link android.app.Activity#onActivityResult(int, int, Intent)}
     *                    implementation to determine which request is succeeded.
     * @param baseUrl The base authentication endpoint.
     * @param scope App authentication scope.
     * @param clientId Application client id.
     * @param authenticationType The external authentication type.
     * @param loginHint  loginHint for the authentication system (ex: user@example.com)
     * @param resource OAuth resource parameter.
     */
    public static void startExternalOAuthConsent(Activity activity, int requestCode, String baseUrl, String scope, String clientId, String authenticationType, String loginHint, String resource) {
        Intent intent = new Intent(activity, OAuthConsentActivity.class);
        intent.putExtra("key_external_oauth_base_url", baseUrl);
        intent.putExtra("key_external_oauth_scope", scope);
        intent.putExtra("authentication_type", authenticationType);
        intent.putExtra("client_id", clientId);
        intent.putExtra("login_hint", loginHint);
        intent.putExtra("key_oauth_resource", resource);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches the CSC consent page for the "credential" scope.
     * @param activity The current activity that will host the OAuth view.
     * @param requestCode An integer request code that you can later use in your
     *                    {@link android.app.Activity#onActivityResult(int, int, Intent)}
     *                    implementation to determine which request is succeeded.
     * @param clientId Application client id.
     * @param baseUrl The base authentication endpoint.
     * @param credentialId The CSC credential ID.
     * @param nos the CSC numSignatures
     * @param hash Base64 encoded hash, passed on URL-safe encoded.
     * @param description Document name passed to the consent page.
     */
    public static void startCscCredentialConsent(Activity activity, int requestCode, String clientId, String baseUrl, String credentialId,int nos, String hash, String description) {
        Intent intent = new Intent(activity, OAuthConsentActivity.class);
        intent.putExtra("authentication_type", "CSC");
        intent.putExtra("client_id", clientId);
        intent.putExtra("base_url", baseUrl);
        intent.putExtra("csc_scope", "credential");
        intent.putExtra("csc_credential_id", credentialId);
        intent.putExtra("csc_nos", nos);
        intent.putExtra("csc_hash", android.util.Base64.encodeToString(Base64.decode(hash,Base64.DEFAULT), Base64.URL_SAFE));
        intent.putExtra("key_document_name", description);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches the CSC consent page for the "service" scope.
     * @param activity The current activity that will host the OAuth view.
     * @param requestCode An integer request code that you can later use in your
     *                    {@link android.app.Activity#onActivityResult(int, int, Intent)}
     *                    implementation to determine which request is succeeded.
     * @param clientId Application client id.
     * @param baseUrl The base authentication endpoint.
     */
    public static void startCscServiceConsent(Activity activity, int requestCode, String clientId, String baseUrl) {
        Intent intent = new Intent(activity, OAuthConsentActivity.class);
        intent.putExtra("authentication_type", "CSC");
        intent.putExtra("client_id", clientId);
        intent.putExtra("base_url", baseUrl);
        intent.putExtra("csc_scope", "service");
        intent.putExtra("key_document_name", "");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void resetAuthState(){
        MicrosoftOAuthLoader.getInstance().reset();
        CscOAuthLoader.getInstance().reset();
    }
}
