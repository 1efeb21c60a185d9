/*
 * Process-wide static store of client configuration: server URLs, client and device ids, locale,
 * app version, session id, signing server, flags, timeout and allowed hosts. Every value is set by
 * a plain setter and read by a getter, with no validation, copying or synchronization, so a setter
 * must run before a reader needs the value. Until set, strings are empty, supportedLanguages and
 * allowedHosts are null, booleans are false and the timeout is 1000.
 */
package com.calrenor.sdk.http;

import java.util.List;

public class AppConfig {

    private static String clientId = "";

    private static String baseUrl = "";
    private static String apiHost = "";
    private static String appVersion = "";
    private static String buildNumber = "";

    private static String platform = "";
    private static String deviceId = "";
    private static String locale = "";

    private static String cdnUrl = "";
    private static String websocketUrl = "";
    private static String ftpUrl = "";
    /**
     * Null until setSupportedLanguages runs. The getter returns this same array, so changing its
     * elements changes the stored configuration.
     */
    private static String[] supportedLanguages;

    private static String uploadUrl = "";

    /**
     * Empty until setSessionId runs, and getSessionId returns it as stored.
     */
    private static String sessionId = "";
    /** Name of the CSC signing server in use, sent when its token is revoked through the server. */
    private static String signingServer = "";
    /**
     * The four flags below start false and are changed only through their setters.
     */
    private static boolean sandboxMode;
    private static boolean debugMode;
    private static boolean logEnabled;
    private static boolean analyticsEnabled;
    /**
     * Defaults to 1000 milliseconds. Any int is accepted, including zero or a negative value.
     */
    private static int timeoutMillis = 1000;
    /**
     * Null until setAllowedHosts runs. The caller's list reference is kept, so later changes to
     * that list show here.
     */
    private static List<String> allowedHosts;

    public static void setBaseUrl(String baseUrl) {
        AppConfig.baseUrl = baseUrl;
    }

    public static void setApiHost(String apiHost) {
        AppConfig.apiHost = apiHost;
    }

    public static void setSupportedLanguages(String[] supportedLanguages) {
        AppConfig.supportedLanguages = supportedLanguages;
    }

    public static void setTimeoutMillis(int timeoutMillis) {
        AppConfig.timeoutMillis = timeoutMillis;
    }

    public static void setAllowedHosts(List<String> allowedHosts) {
        AppConfig.allowedHosts = allowedHosts;
    }

    public static void setDeviceId(String deviceId) {
        AppConfig.deviceId = deviceId;
    }

    public static void setWebsocketUrl(String websocketUrl) {
        AppConfig.websocketUrl = websocketUrl;
    }

    public static void setCdnUrl(String cdnUrl) {
        AppConfig.cdnUrl = cdnUrl;
    }

    public static void setUploadUrl(String uploadUrl) {
        AppConfig.uploadUrl = uploadUrl;
    }

    public static void setFtpUrl(String ftpUrl) {
        AppConfig.ftpUrl = ftpUrl;
    }

    public static void setSandboxMode(boolean sandboxMode) {
        AppConfig.sandboxMode = sandboxMode;
    }

    public static void setPlatform(String platform) {
        AppConfig.platform = platform;
    }

    public static void setClientId(String clientId) {
        AppConfig.clientId = clientId;
    }

    public static void setLocale(String locale) {
        AppConfig.locale = locale;
    }

    public static void setAppVersion(String appVersion) {
        AppConfig.appVersion = appVersion;
    }

    public static void setBuildNumber(String buildNumber) {
        AppConfig.buildNumber = buildNumber;
    }

    public static void setSessionId(String sessionId) { AppConfig.sessionId = sessionId; }
    public static String getSigningServer() { return signingServer; }
    public static void setSigningServer(String signingServer) { AppConfig.signingServer = signingServer; }
    public static void setAnalyticsEnabled(boolean analyticsEnabled) {
        AppConfig.analyticsEnabled = analyticsEnabled;
    }

    public static void setDebugMode(boolean debugMode) {
        AppConfig.debugMode = debugMode;
    }

    public static void setLogEnabled(boolean logEnabled) {
        AppConfig.logEnabled = logEnabled;
    }


    public static String getSessionId() {
        return sessionId;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getApiHost() { return apiHost; }

    public static String[] getSupportedLanguages() { return supportedLanguages;}

    public static int getTimeoutMillis() { return timeoutMillis; }

    public static List<String> getAllowedHosts() {
        return allowedHosts;
    }

    /**
     * Returns a fixed literal that no setter changes, unlike the other getters, which return
     * stored fields.
     */
    public static String getDefaultKey() {
        return "YOUR_DEFAULT_KEY";
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getWebsocketUrl() {
        return websocketUrl;
    }

    public static String getCdnUrl() {
        return cdnUrl;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static String getFtpUrl() {
        return ftpUrl;
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getLocale() {
        return locale;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getBuildNumber() {
        return buildNumber;
    }

    public static boolean isAnalyticsEnabled() { return analyticsEnabled;}

    public static boolean isDebugMode() { return debugMode; }

    public static boolean isLogEnabled() { return logEnabled; }

    public static boolean isSandboxMode() {
        return sandboxMode;
    }
}
