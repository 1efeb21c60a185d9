package com.calrenor.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.calrenor.SessionPreferences;
import com.calrenor.sdk.util.Logger;

/**
 * Class that reads the managed application restrictions and applies them to the session.
 */
public class AppRestrictions {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AppRestrictions instance = null;

    private Bundle restrictions;

    public static AppRestrictions getInstance() {
        if (instance == null) {
            instance = new AppRestrictions();
        }
        return instance;
    }

    /**
     * Replaces the held bundle with the current managed restrictions and logs each key with its
     * value and runtime type. isServerUrlChangeable and applyRestrictions only see values loaded
     * by this call.
     */
    public void loadRestrictions(Activity activity) {
        RestrictionsManager myRestrictionsMgr = (RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE);
        //Bundle to receive application restrictions
        restrictions = myRestrictionsMgr.getApplicationRestrictions();
        if (restrictions != null) {
            for (String key : restrictions.keySet()) {
                Object value = restrictions.get(key);
                Logger.log(activity, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));

            }
        }
    }

    /**
     * Returns true when nothing was loaded or the key is absent, so the URL stays editable unless
     * a restriction sets it to false.
     */
    public boolean isServerUrlChangeable() {
        if (restrictions != null && restrictions.containsKey("server_url_changeable")) {
            return restrictions.getBoolean("server_url_changeable");
        }
        return true;
    }

    /**
     * Copies only the keys that are present into the session, so other stored values are left
     * unchanged. Does nothing when no restrictions were loaded.
     */
    public void applyRestrictions(Activity activity){
        //set the restrictions values to respective objects.

        //get the base url from the restrictions, it may or may not comes.
        if (restrictions != null) {
            if (restrictions.containsKey("server_url")) {
                SessionPreferences.setBaseUrl(restrictions.getString("server_url"));
            }

            //get the server url changeable value from the restrictions, it may or may not comes.
            if (restrictions.containsKey("server_url_changeable")) {
                SessionPreferences.setUrlChangeable(restrictions.getBoolean("server_url_changeable"));
            }

            // One save after both setters persists the URL and the changeable flag together.
            SessionPreferences.saveSession(activity);
        }
    }

}
