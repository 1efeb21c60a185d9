/*
 * Runs token grants through the AuthenticationManager singleton and reports each result to an
 * optional AuthCallback. The public methods choose the grant type "client_credentials" or
 * "refresh_token". The IfExpired variants first check the matching stored expiry and skip the
 * request when it has not passed. Every path goes through authenticateWithGrant, which prepares
 * the manager's login and then starts it.
 */
package com.calrenor.sdk.http;

import android.app.Activity;

import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.util.SdkUtils;

public class AuthHelper {

    private static void authenticateWithGrant(final Activity activity,
                                              final AuthCallback callback,
                                              String grantType,
                                              String extra) {
        // A non-empty extra is passed as the second argument of initLoginWithCredentials, which
        // that method takes as the server URL. A null or empty value uses plain initLogin.
        if (extra != null && !extra.isEmpty()) {
            AuthenticationManager.getInstance().initLoginWithCredentials(activity, extra, grantType);
        } else {
            AuthenticationManager.getInstance().initLogin(activity, grantType);
        }
        AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                // The callback may be null, in which case the grant still runs and its result is
                // dropped.
                if (callback != null) {
                    callback.onAuthResult(true, true, response);
                }
            }

            @Override
            public void onFailure(AuthenticationResponse response) {
                if (callback != null) {
                    // A failed request reports success false and requested true, along with the
                    // server response.
                    callback.onAuthResult(false, true, response);
                }
            }
        });
    }

    /**
     * The last parameter holds the stored expiry value itself, already read by the caller, not a
     * key to look up.
     */
    private static void authenticateIfExpired(final Activity activity,
                                              final AuthCallback callback,
                                              String grantType,
                                              long expireStorageKey) {
        if (SdkUtils.isExpired(expireStorageKey)) {
            authenticateWithGrant(activity, callback, grantType, null);
        } else if (callback != null) {
            // A token that has not expired is reported as success with requested false and no
            // response.
            callback.onAuthResult(true, false, null);
        }
    }

    /**
     * Client-credential tokens keep their expiry under a separate key from user tokens, with 0L
     * when nothing is stored.
     */
    public static void authenticateClientCredentialsIfExpired(Activity activity, AuthCallback callback) {
        authenticateIfExpired(activity, callback, "client_credentials",
                AppSettings2.getLong("client_credential_expires_in", 0L));
    }

    public static void refreshTokenIfExpired(Activity activity, AuthCallback callback) {
        authenticateIfExpired(activity, callback, "refresh_token",
                AppSettings2.getLong("expires_in", 0L));
    }

    public static void authenticateClientCredentials(Activity activity, AuthCallback callback) {
        authenticateWithGrant(activity, callback, "client_credentials", null);
    }

    /**
     * The credentials string goes to authenticateWithGrant as its extra, so it ends up as the
     * login's server URL argument.
     */
    public static void authenticateClientCredentialsWith(Activity activity, String credentials, AuthCallback callback) {
        authenticateWithGrant(activity, callback, "client_credentials", credentials);
    }

    public static void refreshToken(Activity activity, AuthCallback callback) {
        authenticateWithGrant(activity, callback, "refresh_token", null);
    }

    /**
     * success: the token is usable; requested: a grant was actually sent; response: the server's
     * answer, null when nothing was sent or nothing came back.
     */
    public interface AuthCallback {
        void onAuthResult(boolean success, boolean requested, AuthenticationResponse response);
    }
}
