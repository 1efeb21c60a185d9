/*
 * Application class that installs MultiDex, publishes the application context through a static
 * getter, and observes the whole process lifecycle. On creation it stores the context, registers
 * itself with ProcessLifecycleOwner, applies the locale through AppSettings2, and then sets a
 * StrictMode VM policy built with no options.
 */
package com.calrenor.sdk;

import android.content.Context;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CalreNorSDK extends MultiDexApplication implements LifecycleObserver {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public CalreNorSDK() {
        super();
    }

    /**
     * Runs each time the process as a whole moves to the background, and records a new Exception
     * with no message to Crashlytics.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appStopped() {
        FirebaseCrashlytics.getInstance().recordException(new Exception());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This is set before the observer and AppSettings2.updateLocale, so code that runs from those can
        // already read getAppContext().
        CalreNorSDK.appContext = getApplicationContext();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AppSettings2.updateLocale(this);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

    }
}
