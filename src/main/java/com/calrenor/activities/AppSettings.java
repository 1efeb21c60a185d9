/*
 * Lets the user edit the server base URL, check it, and save it. The check button sends the
 * trimmed URL to a check task, and a successful check shows a toast through onServerUrlChecked.
 * Save first records in urlChanged whether the typed URL differs from the stored one, then
 * authenticates against the typed URL and starts the settings, branding and about tasks.
 * onBrandingUpdated later reads urlChanged to decide whether to clear the old session before
 * storing the URL and finishing with a result.
 */
package com.calrenor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.navigation.AppRestrictions;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.CheckServerUrl;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.AboutTask;
import com.calrenor.tasks.AdminBrandingTask;
import com.calrenor.tasks.CheckServerUrlTask;
import com.calrenor.tasks.SystemSettingsTask;

public class AppSettings extends BaseActivity {

    private EditText urlInput;
    private ProgressDialog progressDialog;
    private boolean urlChanged;

    private void dismissProgressDialog() {
        // Async callbacks can arrive after the activity is finishing or destroyed, and then the
        // dialog must not be touched.
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called when the check button is clicked.
     *
     * @param v
     */
    private void onCheckUrlClicked(View v) {
        // Only fully empty text is rejected here; surrounding whitespace is trimmed only when the
        // URL is passed on.
        if (urlInput.getText().toString().isEmpty()) {
            urlInput.setError(getString(R.string.APP_SETTINGS_ERROR_INVALID_ULR));
        } else {
            SdkUtils.hideKeyboard(this);
            CheckServerUrl checkServerUrl = new CheckServerUrl(this.urlInput.getText().toString().trim());
            // The explicit thread-pool executor lets this check start without queueing behind
            // other tasks.
            new CheckServerUrlTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkServerUrl);
        }
    }

    /**
     * Authenticates with client credentials against the typed URL, not the saved one. The loader
     * is dismissed here only on failure. The success path leaves it showing, and the
     * branding result dismisses it in onBrandingUpdated, which saves the settings.
     */
    public void checkServerUrl() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.COMMON_LOADER_LABEL_LOAD));
        // The grant type and typed URL must be set up before authenticate runs, so the token
        // request goes to the new server rather than the stored one.
        AuthenticationManager.getInstance().initLoginWithCredentials(this, urlInput.getText().toString().trim(), "client_credentials");
        AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                // Progress is turned off on each follow-up task because the activity's own loader
                // stays up until branding finishes, and error dialogs are off for system settings
                // and about but left on for branding.
                SystemSettingsTask systemSettingsTask = new SystemSettingsTask(AppSettings.this);
                systemSettingsTask.setShowProgress(false);
                systemSettingsTask.setShowErrorDialog(false);
                systemSettingsTask.execute(new SystemSettings());
                AdminBrandingTask adminBrandingTask = new AdminBrandingTask(AppSettings.this);
                adminBrandingTask.setShowProgress(false);
                adminBrandingTask.execute(new AdminBranding());
                AboutTask aboutTask = new AboutTask(AppSettings.this);
                aboutTask.setShowProgress(false);
                aboutTask.setShowErrorDialog(false);
                aboutTask.execute(new AboutApp());
            }

            @Override
            public void onFailure(AuthenticationResponse response) {
                dismissProgressDialog();
                // A null response shows the generic error, and a response with a description shows
                // that text. A response with no description closes the loader and shows nothing.
                if (response == null) {
                    DialogUtils.showErrorDialog(AppSettings.this, getString(R.string.COMMON_ERROR_MSG));
                }
                if (response != null && response.getErrorDescription() != null) {
                    DialogUtils.showErrorDialog(AppSettings.this, response.getErrorDescription());
                }
            }
        });
    }

    public void onBrandingUpdated() {

        dismissProgressDialog();

        // The URL is stored whether or not it changed, so a change only in letter case is still
        // saved.
        SessionPreferences.setBaseUrl(urlInput.getText().toString().trim());

        if (urlChanged) {
            SessionPreferences.markLoggedOut();
            SessionPreferences.putBooleanPreference(this, "is_biometric_showns", false);
            SessionPreferences.clearSession(this);
            ObjectStash.getInstance().take("Action");
            // The access token is blanked so no token from the old server is reused.
            AppSettings2.saveString("access_token", "");
            updateAppWidgets();
            disableAppShortcuts();
        }

        // The settings_saved extra lets the caller tell a save apart from leaving through the home
        // button.
        Intent intent = new Intent();
        intent.putExtra("settings_saved", true);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * The response argument is not read; reaching here only shows the success toast.
     */
    public void onServerUrlChecked(Response v) {
        showToastText(getString(R.string.APP_SETTINGS_URL_SUCCESS_STATUS_MSG));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupToolbar(getString(R.string.APP_SETTINGS_TITLE).toUpperCase(), false, true);

        urlInput = findViewById(R.id.url);
        urlInput.setText(SessionPreferences.getBaseUrl());
        // Make cursor at end of url.
        urlInput.setSelection(urlInput.getText().length());

        Button checkUrlButton = findViewById(R.id.check_url);
        checkUrlButton.setBackgroundColor(getLevelOneColor());
        checkUrlButton.setTextColor(getLevelFiveColor());
        checkUrlButton.setOnClickListener(this::onCheckUrlClicked);

        setupLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_settings, menu);
        // Hiding save stops the authenticate-and-store path, but the check button still works.
        if (!AppRestrictions.getInstance().isServerUrlChangeable()) {
            menu.findItem(R.id.save).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.save) {
            // This is computed before the empty test, comparing the trimmed typed text with the
            // stored URL.
            urlChanged = !SessionPreferences.getBaseUrl().equalsIgnoreCase(urlInput.getText().toString().trim());
            if (urlInput.getText().toString().isEmpty()) {
                urlInput.setError(getString(R.string.APP_SETTINGS_ULR_PLACEHOLDER));
                return false;
            }
            // Nothing is stored here; storing happens only once branding reports back.
            checkServerUrl();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItem(menu.findItem(R.id.save));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is reapplied on every resume, so a change to the editable preference takes effect
        // when the user comes back.
        urlInput.setFocusable(SessionPreferences.isUrlEditable());
    }

    /**
     * This method can be overridden in derived class, if some setup for the layout necessary.
     */
    public void setupLayout() {
    }
}
