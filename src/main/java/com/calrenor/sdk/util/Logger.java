/*
 * Writes each message to Logcat under the tag CalreNorSDK and separately to the Crashlytics log,
 * prefixed with a level word and the context's class name. The static enabled flag, true by
 * default and changed by setDebugEnabled, gates only Logcat. Crashlytics gets every message except
 * those containing refresh_token or access_token.
 */
package com.calrenor.sdk.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {

    private static boolean enabled = true;

    /**
     * Returns an empty string for null, so callers may pass a null context.
     */
    public static String getContextName(Context context) {
        if (context != null) {
            return context.getClass().getSimpleName();
        }
        return "";
    }

    public static void debug(Context context, String msg) {
        // messages that may carry tokens stay out of crash reports
        if (!msg.contains("refresh_token") && !msg.contains("access_token")) {
            // Example: a MainActivity context and msg "x" log "Debug MainActivity - x".
            FirebaseCrashlytics.getInstance().log("Debug " + getContextName(context) + " - " + msg);
        }
        if (enabled) {
            Log.d("CalreNorSDK", msg);
        }
    }

    public static void logError(Context context, String msg) {
        if (!msg.contains("refresh_token") && !msg.contains("access_token")) {
            FirebaseCrashlytics.getInstance().log("Error " + getContextName(context) + " - " + msg);
        }
        if (enabled) {
            Log.e("CalreNorSDK", msg);
        }
    }

    public static void log(Context context, String msg) {
        if (!msg.contains("refresh_token") && !msg.contains("access_token")) {
            FirebaseCrashlytics.getInstance().log("Info " + getContextName(context) + " - " + msg);
        }
        if (enabled) {
            Log.i("CalreNorSDK", msg);
        }
    }

    /**
     * Affects only the Logcat output of later calls.
     */
    public static void setDebugEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
}
