/*
 * Keeps the remote-authorisation client's settings in the private preferences file "ras": the
 * server URL and client credentials, the RAS user, the tokens with their expiry moment, the
 * registration flag, and the device settings as JSON. Every accessor opens the file through
 * AppContext, so AppContext.initialize must have run before any call. Changing the RAS user wipes
 * every other key, the base URL and client credentials included, so those are set after
 * setRaUserId. Writes use apply, which updates the in-memory values at once and writes to disk in
 * the background.
 */
package app;

import android.content.SharedPreferences;

import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.gosign.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.google.gson.Gson;

/**
 * What the remote-authorisation client keeps between runs: the server and client credentials of the
 * RAS connection, its tokens, and the device registration. Stored in the preferences file "ras".
 */
public class AppState {

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return AppContext.getContext().getSharedPreferences("ras", 0);
    }

    private static String get(String key) {
        // A missing key reads as null, which hasCredentials counts as empty.
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setBaseUrl(String url) {
        put("base_url", url);
    }

    public static String getBaseUrl() {
        return get("base_url");
    }

    public static void setClientId(String clientId) {
        put("client_id", clientId);
    }

    public static String getClientId() {
        return get("client_id");
    }

    public static void setClientSecret(String clientSecret) {
        put("client_secret", clientSecret);
    }

    public static String getClientSecret() {
        return get("client_secret");
    }

    /**
     * A new RAS user starts unregistered: the registration and tokens belong to the previous one.
     */
    public static void setRaUserId(String raUserId) {
        // raUserId must not be null. A different id clears every key in the same edit that stores
        // the new id, so tokens, the registered flag, the URL and the client credentials are all
        // gone; the same id leaves everything in place.
        if (!raUserId.equals(get("ra_user_id")))
            prefs().edit().clear().putString("ra_user_id", raUserId).apply();
    }

    public static String getRaUserId() {
        return get("ra_user_id");
    }

    public static boolean hasCredentials() {
        // All four values must be non-null and non-empty.
        return !isEmpty(getClientId()) && !isEmpty(getClientSecret()) && !isEmpty(getRaUserId()) && !isEmpty(getBaseUrl());
    }

    public static void setAuthentication(AuthenticationResponse response) {
        // expires_in arrives as a string of seconds: "3600" stored at time T gives expires_at = T
        // + 3,600,000 ms. A missing value gives expires_at equal to now, which
        // DeviceUtils.isExpired already counts as expired.
        long expiresIn = response.getExpiresIn() == null ? 0 : Long.parseLong(response.getExpiresIn());
        prefs().edit().putString("access_token", response.getAccessToken())
                .putString("refresh_token", response.getRefreshToken())
                .putLong("expires_at", System.currentTimeMillis() + expiresIn * 1000).apply();
    }

    public static String getAccessToken() {
        return get("access_token");
    }

    public static String getRefreshToken() {
        return get("refresh_token");
    }

    public static long getExpiresAt() {
        // 0 when no token was stored, a moment long past.
        return prefs().getLong("expires_at", 0L);
    }

    /** The device key of this RAS user in the Android keystore. */
    public static String getKeyAlias() {
        // Each RAS user has their own alias: user "u1" gives "ras_device_key_u1", and a null user
        // gives "ras_device_key_null".
        return "ras_device_key_" + getRaUserId();
    }

    public static boolean isRegistered() {
        return prefs().getBoolean("registered", false);
    }

    public static void setRegistered(boolean registered) {
        prefs().edit().putBoolean("registered", registered).apply();
    }

    public static void saveDeviceSettings(GetDeviceSettingsResponse settings) {
        put("device_settings", new Gson().toJson(settings));
    }

    public static GetDeviceSettingsResponse getDeviceSettings() {
        String json = get("device_settings");
        // Null when no settings were saved.
        return json == null ? null : new Gson().fromJson(json, GetDeviceSettingsResponse.class);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
