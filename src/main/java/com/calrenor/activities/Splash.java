/*
 * Runs at app start: restores the saved session, applies debug and restriction settings, fetches
 * app info, then either refreshes the stored login or goes to the home screen. Before that choice
 * a client-credentials token is requested, and on success admin branding and system settings are
 * fetched without progress or error dialogs. A refreshed login leads to the dashboard when account
 * settings exist, otherwise home; a failed refresh stashes an error message and opens home. Moves
 * through goToHome and goToDashboard wait one second on a Timer and carry over the launching
 * intent's extras.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.navigation.AppRestrictions;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthHelper;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.Logger;
import com.calrenor.tasks.AboutTask;
import com.calrenor.tasks.AdminBrandingTask;
import com.calrenor.tasks.SystemSettingsTask;

import common.library.core.log.DebugFlags;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends BaseActivity {

    private Intent nextIntent;

    /**
     * Acts only on success, clearing enterprise branding again and starting the branding and
     * silent system settings tasks; a failure changes nothing, so navigation does not depend on
     * this token.
     */
    private void handleStartupResult(boolean success, boolean wrongCredentials, AuthenticationResponse authenticationResponse) {
        if (success) {
            SessionPreferences.clearEnterpriseBranding(Splash.this);
            (new AdminBrandingTask(Splash.this)).execute(new AdminBranding());

            SystemSettingsTask systemSettings = new SystemSettingsTask(Splash.this);
            systemSettings.setShowProgress(false);
            systemSettings.setShowErrorDialog(false);
            systemSettings.execute(new SystemSettings());
        }

    }

    /**
     * The error text is picked by priority: status 505 gives the timeout message, 401 the
     * expired-token message, then a non-empty server description, else the generic message; a 401
     * that has a description still shows the expired-token text.
     */
    private void handleLoginResult(boolean success, boolean wrongCredentials, AuthenticationResponse authenticationResponse) {
        if (success) {
            goToDashboard();
        } else {
            String processError = getString(R.string.COMMON_ERROR_MSG);
            if (authenticationResponse != null && authenticationResponse.getStatusCode() == 505)
                processError = getString(R.string.COMMON_ERROR_INTERNET_CONNECTION_TIMEOUT);
            else if (authenticationResponse != null && authenticationResponse.getStatusCode() == 401)
                processError = getString(R.string.ERROR_MSG_REFRESH_TOKEN_EXPIRED);
            else if (authenticationResponse != null && authenticationResponse.getErrorDescription() != null && !authenticationResponse.getErrorDescription().isEmpty()) {
                processError = authenticationResponse.getErrorDescription();
            }

            // Stashed under a fixed key for the home screen; unlike the success path, Home is
            // started at once with no delay.
            ObjectStash.getInstance().put("remember_me_login_error", processError);
            nextIntent = new Intent(Splash.this, Home.class);
            if (getIntent().getExtras() != null)
                nextIntent.putExtras(getIntent());
            startActivity(nextIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the session cannot be restored nothing else runs, and the activity shows only the
        // error dialog, with no layout set.
        if (!SessionPreferences.restoreSession(getApplicationContext())) {

            DialogUtils.showErrorDialog(this, getString(R.string.COMMON_ERROR_SHARED_PREFERENCES));
            return;
        }

        // A session with a user name but a null or empty email gets the name copied into the email
        // field, and the session is saved.
        if ((SessionPreferences.getUserEmail() == null ||
                SessionPreferences.getUserEmail().equals(""))
                && (SessionPreferences.getUserName() != null &&
                !SessionPreferences.getUserName().equals(""))) {
            SessionPreferences.setUserEmail(SessionPreferences.getUserName());
            SessionPreferences.saveSession(this);
        }
        configureDebugMode();
        setContentView(R.layout.splash);

        SessionPreferences.clearEnterpriseBranding(Splash.this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Sync is switched off and saved before restrictions are loaded and applied, so later
        // launches of the same session skip this block.
        if (!SessionPreferences.isRememberMe() && SessionPreferences.isSyncEnabled()) {
            Logger.log(this, "Configurations are updated in app settings from Splash");
            SessionPreferences.setSyncEnabled(false);
            SessionPreferences.saveSession(this);
            AppRestrictions.getInstance().loadRestrictions(this);
            AppRestrictions.getInstance().applyRestrictions(this);
        }

        // Biometric login and remember-me are kept exclusive; clearing remember-me here also
        // routes this launch to goToHome below.
        if (SessionPreferences.isBiometricLogin() && SessionPreferences.isRememberMe()) {
            SessionPreferences.setRememberMe(false);
            SessionPreferences.saveSession(this);
        }

        //Fetch about configs
        AboutTask aboutTask = new AboutTask(Splash.this);
        aboutTask.setShowProgress(false);
        aboutTask.setShowErrorDialog(false);
        aboutTask.execute(new AboutApp());

        // Load system settings & admin branding
        validateSession();

        //If biometric login is enabled, remember me is off or the device check fails, go to the home screen.
        if (!SessionPreferences.isBiometricLogin() &&
                SessionPreferences.isRememberMe() &&
                !com.google.firebase.crashlytics.internal.common.CommonUtils.isRooted()) {
            refreshLogin();
        } else {
            goToHome();
        }
    }

    /**
     * The callback hands the outcome to handleLoginResult, which leads to the dashboard or to home
     * with a stashed error.
     */
    public void refreshLogin() {

        AuthHelper.refreshToken(this, (success, wrongCredentials, authenticationResponse) -> handleLoginResult(success, wrongCredentials, authenticationResponse));
    }

    /**
     * Acquires a client credentials token, then loads admin branding and system settings.
     */
    public void validateSession() {

        // Aquire token first client credential grant type.
        AuthHelper.authenticateClientCredentialsWith(this, SessionPreferences.getBaseUrl(),
                (success, wrongCredentials, authenticationResponse) -> handleStartupResult(success, wrongCredentials, authenticationResponse));
    }

    /**
     * Opens the home screen after a short delay.
     */
    public void goToHome() {
        // A new Timer is made per call, and its task cancels it after the single run, ending the
        // timer's thread; startActivity therefore runs on that thread.
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                nextIntent = new Intent(Splash.this, Home.class);
                if (getIntent().getExtras() != null)
                    nextIntent.putExtras(getIntent());
                startActivity(nextIntent);
            }
        }, 1000);
    }

    public void goToDashboard() {
        // Without account settings the user is sent home instead of to the dashboard.
        if (AccountHelper.loadAccountSettings(this) != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    nextIntent = new Intent(Splash.this, DashBoard.class);
                    if (getIntent().getExtras() != null)
                        nextIntent.putExtras(getIntent());
                    startActivity(nextIntent);
                }
            }, 1000);
        } else
            goToHome();
    }

    /**
     * A null response, a non-200 status or an empty list all go to the dashboard; otherwise, after
     * one second, the invitation screen opens with the list and "Splash" as its source, clearing
     * any activities above an existing instance.
     */
    public void onInvitationsLoaded(InvitationListResponse model) {
        if (model != null) {
            if (model.getStatusCode() == 200) {
                if (model.getInvitationList().isEmpty()) {
                    goToDashboard();
                    return;
                }
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Intent intent = new Intent(Splash.this, AccountInvitation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Cast to ArrayList so it is put as a Serializable extra; the list must
                        // really be an ArrayList or the cast throws.
                        intent.putExtra("invitation_list", (ArrayList) model.getInvitationList());
                        intent.putExtra("invitation_from", "Splash");
                        startActivity(intent);
                    }
                }, 1000);

            } else {
                goToDashboard();
            }
        } else {
            goToDashboard();
        }
    }

    /**
     * The boolean resource drives both the logger and the shared DebugFlags, so both follow the
     * same value.
     */
    private void configureDebugMode() {
        boolean inDebugMode = getResources().getBoolean(R.bool.in_debug_mode);
        Logger.setDebugEnabled(inDebugMode);
        DebugFlags.debug = inDebugMode;
    }

}
