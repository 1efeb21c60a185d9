package app.utils;

import android.os.Build;

/**
 * Device and token checks of the remote-authorisation client.
 */
public class DeviceUtils {

    /** The name the device is registered under, e.g. "Google Pixel 7". */
    public static String getDeviceName() {
        String model = Build.MODEL;
        return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
    }

    /** A token is usable when one was issued. */
    public static boolean isTokenValid(String token) {
        return token != null && !token.isEmpty();
    }

    /** True once the given moment (epoch millis) has passed, with a minute to spare. */
    public static boolean isExpired(long expiresAt) {
        return System.currentTimeMillis() + 60000 >= expiresAt;
    }
}
