/*
 * Entry screen for users who are not signed in. It authenticates with client credentials and then
 * fetches branding and system settings. It offers login, free-trial registration, fingerprint
 * login and a refresh-token path into the dashboard. onCreate starts the fetch, wires the buttons,
 * shows a fingerprint dialog when biometric login is enabled, and surfaces an error stashed by
 * remember-me login. On a rooted device it leaves for RootedDeviceActivity. onResume reloads
 * branding and settings from SessionPreferences, then reapplies the colors and free-trial
 * visibility. Those two steps are public as refreshSettings and updateFreeTrialVisibility, so
 * holders of this activity can rerun them.
 */
package com.calrenor.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.tasks.AdminBrandingTask;
import com.calrenor.tasks.SystemSettingsTask;
import com.calrenor.dialogs.FingerprintDialog;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.util.DialogUtils;

/**
 * @description Represents the main activity 1. Branding API 2. System Setting API
 */

public class Home extends BaseActivity {
    private Button loginButton;
    private Button freeTrialButton;
    /**
     * Shared between refreshToken and its callback, which dismisses it on both success and
     * failure.
     */
    private ProgressDialog progressDialog;

    /**
     * @description This method is used to set the theme color for the widgets on the home page of the app.
     */
    private void applyThemeColors() {
        // Needs loginButton and freeTrialButton, which are assigned in onCreate. onResume is the
        // first caller and always runs after onCreate.
        findViewById(R.id.parent_layout).setBackgroundColor(getLevelElevenColor());
        ((TextView) findViewById(R.id.slogan)).setTextColor(getLevelFiveColor());
        loginButton.setBackgroundColor(getLevelTwelveColor());
        loginButton.setTextColor(getLevelFiveColor());
        freeTrialButton.setBackgroundColor(getLevelOneColor());
        freeTrialButton.setTextColor(getLevelFiveColor());
    }

    /**
     * @description This method helps to show the fingerprint dialog for the user to use fingeprint
     * recognition feature for login.
     */
    private void showFingerprintDialog() {
        DialogFragment fragment = new FingerprintDialog();
        if (!fragment.isAdded())
            fragment.show(getFragmentManager(), "Fingerprint Authentication");
    }

    private void openLogin(View view) {
        // Forwards this screen's extras, such as notification data, to the login screen.
        Intent intent = new Intent(this, Login.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    private void openRegistration(View view) {
        startActivity(new Intent(this, Registration.class));
    }

    /**
     * The retry action of the connection-error dialog simply reruns the whole refresh-token
     * attempt.
     */
    private void onErrorDialogButton(DialogInterface dialogInterface, int which) {
        refreshToken();
    }

    /**
     * Saves the session first. It continues only if account settings load as non-null; otherwise
     * the screen stays where it is. finishAffinity closes this task's activities before the
     * dashboard opens.
     */
    private void navigateToDashboard() {
        SessionPreferences.saveSession(this);
        if (AccountHelper.loadAccountSettings(this) != null) {
            androidx.core.app.ActivityCompat.finishAffinity(this);
            Intent intent = new Intent(this, DashBoard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String intent_user_email = FCMHandlerActivity.getUserEmail(getIntent());
            if (intent_user_email != null && intent_user_email.equalsIgnoreCase(SessionPreferences.getUserName())) {
                intent.putExtras(getIntent());
            }
            startActivity(intent);
        }
    }

    private void showConnectionError() {
        // The button callback leads to onErrorDialogButton, which retries refreshToken.
        DialogUtils.showAlertDialog(this, "",
                getString(R.string.COMMON_ERROR_INTERNET_CONNECTION_TIMEOUT),
                false, getString(R.string.COMMON_CANCEL), getString(R.string.RETRY_BUTTON_TEXT), (dialog, which) -> {
                    onErrorDialogButton(dialog, which);
                });
    }

    public void refreshSettings() {
        brandingResponse = SessionPreferences.loadBranding(this);
        applyThemeColors();
        styleStatusBar();
    }

    public void refreshToken() {
        // The loader is shown before authentication starts and is dismissed in both callbacks.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.COMMON_LOADER_LABEL_LOAD));
        AuthenticationManager.getInstance().initLogin(this, "refresh_token");
        AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResponse authenticationResponse) {
                progressDialog.dismiss();
                navigateToDashboard();
            }

            @Override
            public void onFailure(AuthenticationResponse errorResponse) {
                progressDialog.dismiss();
                // Status codes are checked before the description. A 505 gets the retry dialog and
                // a 401 always gets the expired-token message, even if a description exists.
                // Otherwise a non-empty description is shown, and failing that the generic error.
                if (errorResponse != null && errorResponse.getStatusCode() == 505) {
                    showConnectionError();
                } else if (errorResponse != null && errorResponse.getStatusCode() == 401) {
                    DialogUtils.showErrorDialog(Home.this, getString(R.string.ERROR_MSG_REFRESH_TOKEN_EXPIRED));
                } else if (errorResponse != null && errorResponse.getErrorDescription() != null && !errorResponse.getErrorDescription().isEmpty()) {
                    DialogUtils.showErrorDialog(Home.this, errorResponse.getErrorDescription());
                } else {
                    DialogUtils.showErrorDialog(Home.this, getString(R.string.COMMON_ERROR_MSG));
                }
            }
        });
    }

    /**
     * @description This method is used to fetch both the branding and system settings. It first authenticates
     * the user through client credentials and later initiates the {@link AdminBrandingTask} and
     * {@link SystemSettingsTask} according to its API Request class respectively.
     */
    public void fetchBrandingAndSettings() {
        //call for auth with client credential
        AuthenticationManager.getInstance().initLoginWithCredentials(this, SessionPreferences.getBaseUrl(), "client_credentials");
        // On failure nothing happens, so the screen keeps whatever branding and settings were
        // stored earlier.
        AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResponse authenticationResponse) {
                //get branding
                AdminBrandingTask adminBrandingTask = new AdminBrandingTask(Home.this);
                // Both tasks run without a progress indicator, and the settings task also
                // suppresses its error dialog. This lets the fetch stay silent behind the home
                // screen.
                adminBrandingTask.setShowProgress(false);
                adminBrandingTask.execute(new AdminBranding());

                //get system settings
                SystemSettingsTask systemSettingsTask = new SystemSettingsTask(Home.this);
                systemSettingsTask.setShowErrorDialog(false);
                systemSettingsTask.setShowProgress(false);
                systemSettingsTask.execute(new SystemSettings());
            }

            @Override
            public void onFailure(AuthenticationResponse errorResponse) {
            }
        });

    }

    /**
     * A null response leaves visibility unchanged. A create-account page of "none", in any case,
     * hides the button. Any other value, including null, shows it.
     */
    public void updateFreeTrialVisibility(SystemSettingsResponse systemSettingsResponse) {
        if (systemSettingsResponse != null) {
            if (systemSettingsResponse.getCreateAccountWebPage() != null && systemSettingsResponse.getCreateAccountWebPage().equalsIgnoreCase("none")) {
                freeTrialButton.setVisibility(View.GONE);
            } else {
                freeTrialButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        freeTrialButton = findViewById(R.id.free_trial);
        loginButton = findViewById(R.id.login);

        // Started before the click listeners are set, so the network work begins as early as
        // possible.
        fetchBrandingAndSettings();

        loginButton.setOnClickListener(this::openLogin);
        freeTrialButton.setOnClickListener(this::openRegistration);

        // The fingerprint dialog is offered only on API 23 and above. Below that, a
        // biometric-login setting is silently ignored.
        if (SessionPreferences.isBiometricLogin()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                if (hasEnrolledFingerprints(fingerprintManager))
                    showFingerprintDialog();
                else
                    DialogUtils.showErrorDialog(this, getString(R.string.BIOMETRIC_LOGIN_ERROR_BIOMETRIC_MSG));
            }
        }

        //to be used from remember me
        if (ObjectStash.getInstance().contains("remember_me_login_error")) {
            String error = ObjectStash.getInstance().take("remember_me_login_error").toString();

            // Matching the connection-timeout text gives the user a retry dialog; any other
            // stashed error shows as a plain error dialog.
            if (error.equalsIgnoreCase(getString(R.string.COMMON_ERROR_INTERNET_CONNECTION_TIMEOUT)))
                showConnectionError();
            else
                DialogUtils.showErrorDialog(this, error);

        }

        // Checked last, after all other setup has run. The task is cleared first, so only
        // RootedDeviceActivity remains.
        if (com.google.firebase.crashlytics.internal.common.CommonUtils.isRooted()) {
            finishAffinity();
            startActivity(new Intent(this, RootedDeviceActivity.class));
        }
    }

    @Override
    protected void onResume() {
        // Branding and settings are reread on every resume, so values stored while another screen
        // was in front, such as by a finished fetch, take effect on return.
        brandingResponse = SessionPreferences.loadBranding(this);
        SystemSettingsResponse systemSettingsResponse = SessionPreferences.loadSystemSettings(this);

        super.onResume();
        applyThemeColors();
        styleStatusBar();

        updateFreeTrialVisibility(systemSettingsResponse);
    }
}
