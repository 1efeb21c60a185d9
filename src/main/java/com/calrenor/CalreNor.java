/*
 * Serves as the app's startup and configuration hook. At creation it loads the persisted session
 * into SessionPreferences, then registers a receiver for application-restrictions changes. When
 * restrictions change, the receiver warns the user (only if remember-me is set), logs the change,
 * turns sync back on and writes the session to preferences. On a configuration change it reapplies
 * the app's locale through AppSettings2.
 */
package com.calrenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.CalreNorSDK;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.Logger;

public class CalreNor extends CalreNorSDK {

    protected IntentFilter configFilter;
    protected BroadcastReceiver configReceiver;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppSettings2.updateLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Retrieving session from shared preferences
        SessionPreferences.restoreSession(getApplicationContext());

        /*  --------------------------- Config change listener -------------------------    */
        configFilter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        configReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (SessionPreferences.isRememberMe()) {

                    DialogUtils.showAlert(context, "Warning", "Configurations are updated. You need to re-login");
                }

                Logger.log(context, "Configurations are updated. You need to re-login");

                // setSyncEnabled changes only the in-memory flag, and saveSession writes no sync
                // key, so this value holds only while the process lives.
                SessionPreferences.setSyncEnabled(true);

                SessionPreferences.saveSession(CalreNor.this);
            }
        };

        registerReceiver(configReceiver, configFilter);
        Logger.log(this, "Configuration receiver is registered");
    }
}
