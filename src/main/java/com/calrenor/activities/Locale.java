/*
 * Shows three rows, language, country and time zone, built from the profile in the intent and the
 * saved system settings. For each enabled row the user can pick a new value from a list. A pick
 * updates the in-memory profile and applies a language change to the app's resources at once.
 * Country and time zone go to the server through UpdateLocaleTask, which runs once whenAuthorized
 * lets it. When the task reports back, onLocaleUpdated saves the profile and sets it as the
 * result; a language change recreates the screen, and any other change only rebuilds the rows.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.adapters.LocaleAdapter;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateLocale;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.tasks.UpdateLocaleTask;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Language, country and time zone of the user. Country and time zone are saved to the profile on
 * the server (UpdateLocaleTask); the language is the app's own and takes effect through
 * AppSettings2.updateLocale. Each can be changed only where the system settings allow it. The
 * profile goes back to UserProfile under "profile_info" with result code 151.
 */
public class Locale extends BaseActivity {

    /** Languages the app offers (those DocumentManager.getLocaleTag maps). */
    private static final String[] LANGUAGES = {"ar", "de", "el", "en", "es", "fr", "hi", "id", "ja", "lv",
            "nb", "nl", "pt", "ro", "ru", "sr", "th", "tr", "vi", "zh"};

    /**
     * Read from the intent and edited in place; this is the object that goes back as the result.
     */
    private ProfileResponse profile;
    /**
     * May be null; then only the language row is enabled.
     */
    private SystemSettingsResponse systemSettings;
    private final List<LocaleOption> options = new ArrayList<>();

    /**
     * The row order is fixed, with 0 for language, 1 for country and 2 for time zone, and
     * onOptionSelected and onValuePicked rely on these positions.
     */
    private void showOptions() {
        ProfileResponse.Locale locale = profile.getLocale();
        // The language row shows the app's current locale named in that same language, so "de"
        // shows "Deutsch".
        java.util.Locale appLocale = AppSettings2.getLocale(this);
        options.clear();
        // Language stays changeable when system settings are missing, while country and time zone
        // are then locked.
        options.add(new LocaleOption(getString(R.string.LOCALE_LABEL_LANGUAGE), appLocale.getDisplayLanguage(appLocale),
                systemSettings == null || systemSettings.isAllowChangingLanguage()));
        options.add(new LocaleOption(getString(R.string.LOCALE_LABEL_COUNTRY), countryName(locale.getCountry()),
                systemSettings != null && systemSettings.isAllowChangingCountry()));
        options.add(new LocaleOption(getString(R.string.LOCALE_LABEL_TIME_ZONE), locale.getTimezone(),
                systemSettings != null && systemSettings.isAllowChangingTimezone()));
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new LocaleAdapter(this, options));
        listView.setOnItemClickListener((parent, view, position, id) -> onOptionSelected(position));
    }

    private static String countryName(String code) {
        // Only two-letter codes become names, so "FR" gives "France" in an English default locale;
        // null and other codes are shown as they are.
        return code == null || code.length() != 2 ? code : new java.util.Locale("", code).getDisplayCountry();
    }

    private void onOptionSelected(int position) {
        // A locked row only shows a toast.
        if (!options.get(position).isEnabled()) {
            showToastText(getString(R.string.LOCALE_CHANGE_NOT_ALLOWED));
            return;
        }
        final String[] values;
        final String[] labels;
        if (position == 0) {
            values = LANGUAGES;
            labels = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                // Each language is named in its own tongue, so the list reads the same whatever
                // the current language.
                labels[i] = new java.util.Locale(values[i]).getDisplayLanguage(new java.util.Locale(values[i]));
            }
        } else if (position == 1) {
            values = java.util.Locale.getISOCountries();
            labels = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                labels[i] = countryName(values[i]);
            }
        } else {
            // Time zone ids are shown as they are, so labels and values are the same array.
            values = TimeZone.getAvailableIDs();
            labels = values;
        }
        // Labels and values share indexes, so values[which] maps the tapped label back to its
        // code.
        new AlertDialog.Builder(this)
                .setTitle(options.get(position).getOptionOne())
                .setItems(labels, (dialog, which) -> onValuePicked(position, values[which]))
                .show();
    }

    /**
     * A new language is applied to the app at once; country and time zone are sent to the server.
     * Either way UpdateLocale carries the current country and time zone, and a language change
     * refreshes the screen once it is saved.
     */
    public void onValuePicked(int position, String value) {
        ProfileResponse.Locale locale = profile.getLocale();
        // Only the picked field changes; picking a time zone keeps the profile's country.
        String country = position == 1 ? value : locale.getCountry();
        String timeZone = position == 2 ? value : locale.getTimezone();
        if (position == 0) {
            applyLanguage(value);
        }
        final UpdateLocale request = new UpdateLocale(country, timeZone,
                systemSettings != null && systemSettings.isAllowChangingCountry(),
                systemSettings != null && systemSettings.isAllowChangingTimezone());
        // The request is built the same way for all three rows, but only a language change
        // recreates the screen after saving.
        final boolean refresh = position == 0;
        // The profile is changed before the server answers.
        locale.setCountry(country);
        locale.setTimezone(timeZone);
        whenAuthorized(() -> new UpdateLocaleTask(this, refresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request));
    }

    private void applyLanguage(String language) {
        java.util.Locale chosen = new java.util.Locale(language);
        // The process default and this activity's resources both switch to the new language before
        // the choice is saved.
        java.util.Locale.setDefault(chosen);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(chosen);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        // Two forms are saved. For the plain codes offered here, such as "de", both are the same;
        // a locale with a country, such as pt_BR, would be stored as "pt_BR" and "pt-BR".
        AppSettings2.saveString("language-local", chosen.toString());
        AppSettings2.saveString("language", chosen.toString().replace("_", "-"));
        AppSettings2.updateLocale(this);
        profile.getLocale().setLanguage(language);
    }

    public void onLocaleUpdated(Response response, boolean refreshOnSuccess) {
        // The profile is saved locally whether or not the screen is refreshed.
        AppSettings2.saveUserProfile(profile, this);
        showToastText(getString(R.string.LOCALE_UPDATED));
        Intent intent = new Intent();
        intent.putExtra("profile_info", profile);
        setResult(151, intent);
        if (refreshOnSuccess) {
            // recreate reloads the layout and strings in the new language.
            recreate();
        } else {
            showOptions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list);
        setupToolbar(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_LOCALE).toUpperCase(), true, true);
        profile = (ProfileResponse) getIntent().getSerializableExtra("profile_info");
        // The intent must carry the profile. A missing locale is replaced by an empty one so that
        // showOptions can read its fields.
        if (profile.getLocale() == null) {
            profile.setLocale(new ProfileResponse.Locale());
        }
        systemSettings = SessionPreferences.loadSystemSettings(this);
        showOptions();
    }

    /**
     * One row of the screen: what it is, its current value, and whether the user may change it.
     */
    public static class LocaleOption {
        /**
         * optionOne is the row's label and optionTwo its current value.
         */
        private final String optionOne;
        private final String optionTwo;
        private final boolean enabled;

        public LocaleOption(String optionOne, String optionTwo, boolean enabled) {
            this.optionOne = optionOne;
            this.optionTwo = optionTwo;
            this.enabled = enabled;
        }

        public String getOptionOne() {
            return optionOne;
        }

        public String getOptionTwo() {
            return optionTwo;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
