/*
 * Keeps the current user's session as static fields and mirrors them to one preferences file:
 * restoreSession fills the fields and saveSession writes them back. It also caches server
 * responses (admin and enterprise branding, document statistics, system settings) as Gson JSON
 * under their own keys. The matching load methods return null or a default when a key is missing
 * or fails to parse. loadBranding picks between the two branding caches and publishes the choice
 * to AppSettings2.brandingResponse. clearSession combines a session save with clearing the
 * account, the profile and the enterprise branding.
 */
package com.calrenor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.http.AccountHelper;

/**
 * Process-wide static session state, mirrored to the "CalreNor" preferences file (mode 0 is
 * MODE_PRIVATE). Fields are loaded only by restoreSession and written only by saveSession. The
 * setters change memory only.
 */
public class SessionPreferences {

    private static String baseUrl;
    private static String userName;
    private static String userEmail;
    private static boolean rememberMe;
    /**
     * This starts false but is restored with a default of true, so after restoreSession a missing
     * key turns the geo check on.
     */
    private static boolean updateGeoLocation = false;
    /**
     * loggedIn and syncEnabled are not among the keys saveSession and restoreSession use, so they
     * reset to their initializers when the process restarts.
     */
    private static boolean loggedIn;
    private static boolean syncEnabled = true;
    private static String enterpriseUrl;
    private static boolean urlChangeable;
    private static boolean biometricLogin;
    private static boolean authenticationTypeChangeable;
    private static String authenticationType;

    /**
     * This matches the default restoreSession uses for a missing "url" key, so getBaseUrl returns
     * that address even before any restore.
     */
    static
    {
        baseUrl = "https://beta.api.paperflow.example";
    }

    /**
     * On Android SharedPreferences, putting a null string removes the key, so
     * loadEnterpriseBranding afterwards returns null and loadBranding falls back to admin
     * branding.
     */
    public static void clearEnterpriseBranding(Context context) {
        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("CalreNor", 0).edit();
        sharedPrefs.putString("enterprise_branding", null);
        sharedPrefs.apply();
    }

    /**
     * Only rememberMe is reset before saving, so the stored URL, user name and email stay in
     * preferences. Admin branding, system settings and document statistics are left untouched.
     */
    public static void clearSession(Context context) {
        rememberMe = false;
        saveSession(context);
        AccountHelper.clearSession(context);
        AppSettings2.saveUserProfile(null, context);
        clearEnterpriseBranding(context);
    }

    /**
     * Returns null when the key is absent or empty, or when parsing throws, because the exception
     * is swallowed.
     */
    public static BrandingResponse loadAdminBranding(Context context) {
        BrandingResponse brandingResponse = null;

        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("CalreNor", 0);

            String jsonSystemSettings = sharedPrefs.getString("admin_branding", null);

            if (jsonSystemSettings != null && !jsonSystemSettings.isEmpty()) {
                Gson g = new Gson();
                brandingResponse = g.fromJson(jsonSystemSettings, BrandingResponse.class);
            }

        }
        catch (Exception ex) { }

        return brandingResponse;
    }

    public static String getAuthenticationType() {
        return authenticationType;
    }

    /**
     * Enterprise branding wins unless it is missing or the caller is the Splash activity. For
     * example, from Splash with both caches present, admin branding is returned. From any other
     * screen with no enterprise cache, admin branding is also used. The result, possibly null, is
     * always stored in AppSettings2.
     */
    public static BrandingResponse loadBranding(Context context) {

        BrandingResponse brandingResponse = loadEnterpriseBranding(context);

        if (brandingResponse == null || context instanceof Splash)
            brandingResponse = loadAdminBranding(context);

        // Setting type/value
        AppSettings2.brandingResponse = brandingResponse;

        return brandingResponse;
    }

    /**
     * Unlike the other loaders, a missing or empty key yields a new empty
     * DocumentStatisticsResponse rather than null; null comes back only when reading or parsing
     * throws.
     */
    public static DocumentStatisticsResponse loadDocumentStatistics(Context context) {
        DocumentStatisticsResponse documentStatisticsResponse = new DocumentStatisticsResponse();
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("CalreNor", 0);

            String jsonDocumentStatistics = sharedPrefs.getString("document_stats", null);
            if (jsonDocumentStatistics != null && !jsonDocumentStatistics.isEmpty()) {
                Gson g = new Gson();
                documentStatisticsResponse = g.fromJson(jsonDocumentStatistics, DocumentStatisticsResponse.class);
            }

        }
        catch (Exception ex) { return null; }

        return documentStatisticsResponse;
    }

    public static BrandingResponse loadEnterpriseBranding(Context context) {
        BrandingResponse brandingResponse = null;

        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("CalreNor", 0);

            String jsonSystemSettings = sharedPrefs.getString("enterprise_branding", null);

            if (jsonSystemSettings != null && !jsonSystemSettings.isEmpty()) {
                Gson g = new Gson();
                brandingResponse = g.fromJson(jsonSystemSettings, BrandingResponse.class);
            }

        }
        catch (Exception ex) { }

        return brandingResponse;
    }

    /**
     * Reads any boolean key from the same file; putBooleanPreference is its writer.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("CalreNor", 0);
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    public static SystemSettingsResponse loadSystemSettings(Context context) {
        SystemSettingsResponse systemSettingsResponse = null;

        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("CalreNor", 0);

            String jsonSystemSettings = sharedPrefs.getString("system_settings", null);

            if (jsonSystemSettings != null && !jsonSystemSettings.isEmpty()) {
                Gson g = new Gson();
                systemSettingsResponse = g.fromJson(jsonSystemSettings, SystemSettingsResponse.class);
            }

        }
        catch (Exception ex) { }

        return systemSettingsResponse;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static String getUserName() {
        return userName;
    }

    /**
     * The flag is written by saveSystemSettings from the system-settings response and reads false
     * when never saved.
     */
    public static boolean isNationalIdAllowed(Context context) {
        boolean allowNid = false;

        try {

            SharedPreferences sharedPrefs = context.getSharedPreferences("CalreNor", 0);
            allowNid = sharedPrefs.getBoolean("allow_national_id", false);

        }
        catch (Exception ex) { }

        return allowNid;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isBiometricLogin() { return biometricLogin; }

    public static boolean isSyncEnabled() {
        return syncEnabled;
    }

    public static boolean isRememberMe() {
        return rememberMe;
    }

    public static boolean isCountryCheckEnabled() { return updateGeoLocation; }

    public static boolean isUrlEditable() { return urlChangeable; }

    /**
     * Missing keys fall back to the beta URL, empty name and email, remember-me off, geo check on,
     * URL and authentication type changeable, biometrics off and the "password" type. If anything
     * throws, the method returns false, and fields assigned before the throw keep their new
     * values.
     */
    public static boolean restoreSession(Context context) {
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("CalreNor", 0);

            baseUrl = sharedPrefs.getString("url", "https://beta.api.paperflow.example");
            userName = sharedPrefs.getString("user_name", "");
            userEmail = sharedPrefs.getString("user_email", "");
            rememberMe = sharedPrefs.getBoolean("is_remember", false);
            updateGeoLocation = sharedPrefs.getBoolean("is_update_geo_location", true);
            enterpriseUrl = sharedPrefs.getString("enterprise_url", "");

            urlChangeable = sharedPrefs.getBoolean("url_changeable", true);
            authenticationTypeChangeable = sharedPrefs.getBoolean("authentication_type_changeable", true);
            biometricLogin = sharedPrefs.getBoolean("is_biometric_login", false);
            authenticationType = sharedPrefs.getString("authentication_type", "password");

            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    public static void markLoggedOut() {
        loggedIn = false;
    }

    /**
     * apply() queues the write asynchronously, so true means the edits were queued, not that they
     * reached disk. A null string field removes its key; for example, a null userName is restored
     * later as "".
     */
    public static boolean saveSession(Context context) {
        try {
            SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("CalreNor", 0).edit();

            sharedPrefs.putString("url", baseUrl);
            sharedPrefs.putString("user_name", userName);
            sharedPrefs.putString("user_email", userEmail);
            sharedPrefs.putBoolean("is_remember", rememberMe);
            sharedPrefs.putBoolean("is_update_geo_location", updateGeoLocation);
            sharedPrefs.putString("enterprise_url", enterpriseUrl);

            sharedPrefs.putBoolean("url_changeable", urlChangeable);
            sharedPrefs.putBoolean("authentication_type_changeable", authenticationTypeChangeable);
            sharedPrefs.putBoolean("is_biometric_login", biometricLogin);
            sharedPrefs.putString("authentication_type", authenticationType);

            sharedPrefs.apply();

            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    public static void putBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("CalreNor", 0).edit();
        sharedPrefs.putBoolean(key, value);
        sharedPrefs.apply();
    }

    /**
     * A null argument removes the key, after which loadDocumentStatistics returns an empty object
     * rather than null.
     */
    public static void saveDocumentStatistics(DocumentStatisticsResponse dr, Context context) {
        Gson g = new Gson();

        String jsonResponse = null;

        if (dr != null)
            jsonResponse = g.toJson(dr);

        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("CalreNor", 0).edit();
        sharedPrefs.putString("document_stats", jsonResponse);
        sharedPrefs.apply();
    }

    /**
     * This writes the admin branding cache that loadAdminBranding reads; enterprise branding has
     * its own saver.
     */
    public static void saveBranding(BrandingResponse br, Context context) {
        Gson g = new Gson();

        String jsonResponse = null;

        if (br != null)
            jsonResponse = g.toJson(br);

        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("CalreNor", 0).edit();
        sharedPrefs.putString("admin_branding", jsonResponse);
        sharedPrefs.apply();
    }

    public static void saveEnterpriseBranding(BrandingResponse br, Context context) {
        Gson g = new Gson();

        String jsonResponse = null;

        if (br != null)
            jsonResponse = g.toJson(br);

        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("CalreNor", 0).edit();
        sharedPrefs.putString("enterprise_branding", jsonResponse);
        sharedPrefs.apply();
    }

    /**
     * The allow_national_id flag is updated only for a non-null response. Saving null removes the
     * settings JSON but leaves the previous flag in place. Any exception from the flag read is
     * swallowed so the JSON is still saved.
     */
    public static void saveSystemSettings(SystemSettingsResponse sr, Context context) {
        Gson g = new Gson();

        String jsonResponse = null;

        if (sr != null)
            jsonResponse = g.toJson(sr);

        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("CalreNor", 0).edit();

        try {
            if (sr != null)
                 sharedPrefs.putBoolean("allow_national_id", sr.isAllowUsersToAddNID());
        }
        catch (Exception ex) { }

        sharedPrefs.putString("system_settings", jsonResponse);
        sharedPrefs.apply();
    }

    public static void setAuthenticationType(String type) {
        authenticationType = type;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setBiometricLogin(boolean val) { biometricLogin = val; }

    public static void setRememberMe(boolean rm) {
        rememberMe = rm;
    }

    public static void setSyncEnabled(boolean se) {
        syncEnabled = se;
    }

    public static void setUpdateGeoLocation(boolean geo) { updateGeoLocation = geo; }

    public static void setUrlChangeable(boolean changeable) { urlChangeable = changeable; }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void markLoggedIn() {
        loggedIn = true;
    }

}
