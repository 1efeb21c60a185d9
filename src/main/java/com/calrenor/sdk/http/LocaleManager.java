package com.calrenor.sdk.http;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the resources to English for a while (the date and time pickers) and back. While the
 * switch is on, isLocaleChanged() tells the screens not to treat it as a user locale change.
 */
public class LocaleManager {
    private static LocaleManager instance;
    private Locale savedLocale;

    public static synchronized LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    public boolean isLocaleChanged() {
        return savedLocale != null;
    }

    public void applyEnglishLocale(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        if (savedLocale == null) {
            savedLocale = configuration.locale;
        }
        configuration.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Puts back the locale saved by applyEnglishLocale; nothing happens when none is saved.
     */
    public void restoreLocale(Activity activity) {
        if (savedLocale == null || activity == null) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(savedLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        savedLocale = null;
    }
}
