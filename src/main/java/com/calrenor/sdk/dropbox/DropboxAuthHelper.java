/*
 * Connects the DropBox activity to a Dropbox session. handleAuthResult takes the saved access
 * token if one exists; otherwise it takes the token from the Dropbox auth flow and saves it. With
 * either token it builds the shared client in DropboxClientHolder and reloads the activity's
 * current folder, then records the Dropbox user id whenever it changes.
 */
package com.calrenor.sdk.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;
import com.calrenor.sdk.activities.DropBox;

/**
 * The token and user id live in the private "CalreNor" preferences under fixed keys. isLinked
 * and clearAccessToken depend on those same keys.
 */
public class DropboxAuthHelper {
    private final DropBox activity;

    public DropboxAuthHelper(DropBox activity) {
        this.activity = activity;
    }

    private void handleAccessToken(String token) {
        // initClient does nothing if a client already exists, so a different token takes effect
        // only after DropboxClientHolder.reset.
        DropboxClientHolder.initClient(token);
        activity.loadFolder(activity.getCurrentPath());
    }

    /**
     * Being static with a plain Context, this can unlink from any screen; writing null makes
     * isLinked return false afterwards.
     */
    public static void clearAccessToken(Context context) {
        context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE)
                .edit()
                .putString("dropbox_access-token", null)
                .apply();
    }

    public boolean isLinked() {
        SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
        return prefs.getString("dropbox_access-token", null) != null;
    }

    public void handleAuthResult() {
        SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);

        String cachedToken = prefs.getString("dropbox_access-token", null);
        if (cachedToken == null) {
            String token = Auth.getOAuth2Token();
            // If the auth flow produced no token, nothing is saved and no folder is loaded.
            if (token != null) {
                prefs.edit().putString("dropbox_access-token", token).apply();
                handleAccessToken(token);
            }
        } else {
            handleAccessToken(cachedToken);
        }

        // The user id is checked whether or not a token was found, and is written only when it is
        // non-null and differs from the saved value.
        String uid = Auth.getUid();
        String storedUid = prefs.getString("dropbox_user-id", null);

        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("dropbox_user-id", uid).apply();
        }
    }
}
