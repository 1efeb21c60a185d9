/*
 * The tests start from Home or Login, reached through OnboardingSteps, and cover the account
 * screens that come before the dashboard: server address settings, managed configuration,
 * registration and activation, invitations, and forgotten or expired passwords. Several tests
 * change account state on the server directly through Host.server().accounts() to act out a step
 * taken outside the app, such as opening an activation link. Most forms are first submitted with a
 * missing or bad field, to check that the field shows an error, and then with valid input.
 */
package com.calrenor.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.ActivationRequired;
import com.calrenor.activities.AppSettings;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.ForgotPassword;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.PasswordResetActivity;
import com.calrenor.activities.Registration;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.host.Host;

import static com.calrenor.onboarding.OnboardingSteps.home;
import static com.calrenor.onboarding.OnboardingSteps.login;
import static com.calrenor.onboarding.OnboardingSteps.started;
import static com.calrenor.onboarding.OnboardingSteps.submit;
import static com.calrenor.onboarding.OnboardingSteps.type;
import static standin.host.Host.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server address, registration, activation, invitations, forgot and forced password reset. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAccountTest {

    @Test
    public void serverAddressIsCheckedAndSaved() throws Exception {
        Host host = new Host();
        Login login = login(host);
        shadowOf(login).clickMenuItem(R.id.app_settings);
        AppSettings settings = (AppSettings) host.follow(AppSettings.class, 10000);
        EditText url = settings.findViewById(R.id.url);
        // The settings screen opens with the address currently in use.
        assertEquals(Host.serverUrl(), url.getText().toString());

        // An empty address is rejected on the field itself, without a request.
        url.setText("");
        settings.findViewById(R.id.check_url).performClick();
        assertNotNull(url.getError());

        url.setText(Host.serverUrl());
        settings.findViewById(R.id.check_url).performClick();
        // The toast confirms that a request to the checked address got an answer.
        Host.waitFor(() -> "The server answered".equals(ShadowToast.getTextOfLatestToast()), 10000);

        shadowOf(settings).clickMenuItem(R.id.save);
        Host.waitFor(settings::isFinishing, 10000);
        // Saving finishes the screen with "settings_saved" set in its result.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("settings_saved", false));
    }

    @Test
    public void managedConfigurationSetsAndLocksTheServerAddress() throws Exception {
        Host host = new Host();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.RestrictionsManager restrictions = app.getSystemService(android.content.RestrictionsManager.class);
        android.os.Bundle managed = new android.os.Bundle();
        managed.putString("server_url", Host.serverUrl());
        managed.putBoolean("server_url_changeable", false);
        Login login = null;
        try {
            // Setting restrictions and broadcasting the change, then running the main looper, lets
            // the app take the managed values before Login opens.
            shadowOf(restrictions).setApplicationRestrictions(managed);
            app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            login = login(host);
            shadowOf(login).clickMenuItem(R.id.app_settings);
            AppSettings settings = (AppSettings) host.follow(AppSettings.class, 10000);
            assertEquals(Host.serverUrl(), ((EditText) settings.findViewById(R.id.url)).getText().toString());
            // A locked address cannot be focused, and the save action is hidden; the menu is
            // polled because it may be inflated after the screen opens.
            assertFalse(settings.findViewById(R.id.url).isFocusable());
            android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) settings.findViewById(R.id.tool_bar)).getMenu();
            Host.waitFor(() -> menu.findItem(R.id.save) != null, 10000);
            assertFalse(menu.findItem(R.id.save).isVisible());
        } finally {
            // Restores empty restrictions and a changeable address, so that the lock does not
            // carry into later tests; login is null if the test failed before reaching it.
            shadowOf(restrictions).setApplicationRestrictions(new android.os.Bundle());
            if (login != null) com.calrenor.navigation.AppRestrictions.getInstance().loadRestrictions(login);
            com.calrenor.SessionPreferences.setUrlChangeable(true);
        }
    }

    @Test
    public void freeTrialRegistersAnAccountThatLogsInOnceActivated() throws Exception {
        Host host = new Host();
        // A nanosecond stamp gives each run a new address, so registration never meets an existing
        // account.
        String email = "trial." + System.nanoTime() + "@example.com";
        home(host).findViewById(R.id.free_trial).performClick();
        Registration registration = (Registration) host.follow(Registration.class, 10000);
        type(registration, R.id.name, "Tria Lsson");
        registration.findViewById(R.id.start_trial).performClick();
        // With only a name filled in, the email field shows an error and no request is made.
        assertNotNull(((EditText) registration.findViewById(R.id.email)).getError());

        type(registration, R.id.email, email);
        ((CheckBox) registration.findViewById(R.id.cb_accept_privacy_policy)).setChecked(true);
        registration.findViewById(R.id.start_trial).performClick();
        // A new account must be activated first, and the activation screen greets it by name.
        ActivationRequired activation = (ActivationRequired) host.follow(ActivationRequired.class, 30000);
        assertEquals("Tria Lsson", ((TextView) activation.findViewById(R.id.user_name)).getText().toString());

        // The email can be sent again.
        activation.findViewById(R.id.resend_email).performClick();
        Host.waitFor(() -> "Activation email sent".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The person opens the activation link of the email, and chooses a password there.
        Host.server().accounts().activate(email, "Tria#2024pass");
        // After activation on the server, the new password logs in through a fresh Login screen
        // straight to the dashboard.
        Login login = login(host);
        submit(login, email, "Tria#2024pass", false);
        assertNotNull(started(DashBoard.class, 30000));
    }

    @Test
    public void invitedPersonRegistersThroughTheInvitation() throws Exception {
        Host host = new Host();
        home(host).findViewById(R.id.free_trial).performClick();
        Registration registration = (Registration) host.follow(Registration.class, 10000);
        type(registration, R.id.name, "New Person");
        type(registration, R.id.email, "new.person@example.com");
        ((CheckBox) registration.findViewById(R.id.cb_accept_privacy_policy)).setChecked(true);
        // This address is invited on the server, so registration leads to the invitation screen
        // instead of activation.
        registration.findViewById(R.id.start_trial).performClick();
        AccountInvitation invitation = (AccountInvitation) host.follow(AccountInvitation.class, 30000);
        // The accept button is polled, as the invitation loads before it appears.
        Host.waitFor(() -> invitation.findViewById(R.id.accept_invitation) != null, 10000);
        invitation.findViewById(R.id.accept_invitation).performClick();
        host.follow(ActivationRequired.class, 30000);
        // Accepting puts the new account in the inviting enterprise, as the server's record shows.
        assertEquals("Acme Signing AB", Host.server().accounts().byEmail("new.person@example.com").enterprise);
    }

    @Test
    public void loginOfAnAccountNotActivatedOffersTheActivationEmail() throws Exception {
        Login login = login(new Host());
        // This account exists but is not activated, so login ends in a dialog offering to resend
        // the email.
        submit(login, "ny.user@example.com", "Ny#2024pass", false);
        Host.waitFor(() -> dialogText().contains("Send the activation email again"), 30000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "Activation email sent".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void invitationIsDeclinedAfterLogin() throws Exception {
        Host host = new Host();
        // This account has an open invitation, so login stops at the invitation screen.
        submit(login(host), "ivan.invited@example.com", "Ivan#2024pass", false);
        AccountInvitation invitations = (AccountInvitation) host.follow(AccountInvitation.class, 30000);
        Host.waitFor(() -> Host.texts(invitations).contains("Acme Signing AB"), 10000);
        // Declining goes on to the dashboard without joining.
        shadowOf(invitations).clickMenuItem(R.id.decline);
        assertNotNull(started(DashBoard.class, 30000));
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() throws Exception {
        Host host = new Host();
        Login login = login(host);
        // The login field holds no valid address, so the forgot screen cannot send until one is
        // typed.
        type(login, R.id.et_user_name, "not-an-email");
        login.findViewById(R.id.tv_forgot_password).performClick();
        ForgotPassword forgot = (ForgotPassword) host.follow(ForgotPassword.class, 10000);
        forgot.findViewById(R.id.send_email).performClick();
        assertNotNull(((EditText) forgot.findViewById(R.id.email)).getError());

        ((EditText) forgot.findViewById(R.id.email)).setText("anna.berg@example.com");
        forgot.findViewById(R.id.send_email).performClick();
        // The note names the address the reset email went to.
        Host.waitFor(() -> ((TextView) forgot.findViewById(R.id.note)).getText().toString().contains("anna.berg@example.com"), 30000);
    }

    @Test
    public void expiredPasswordIsResetThenLogsIn() throws Exception {
        Host host = new Host();
        Login login = login(host);
        // This account's password has expired, so login leads to the reset screen.
        submit(login, "paul.reset@example.com", "Paul#2024pass", false);
        PasswordResetActivity reset = (PasswordResetActivity) host.follow(PasswordResetActivity.class, 30000);
        type(reset, R.id.et_email, "paul.reset@example.com");
        type(reset, R.id.et_password, "Paul#2025new!");
        type(reset, R.id.et_confirm_password, "Paul#2025new!");
        type(reset, R.id.et_security_question, "First pet?");
        reset.findViewById(R.id.btn_save).performClick();
        // All fields but the security answer are filled, so the save is refused on that field.
        assertNotNull(((EditText) reset.findViewById(R.id.et_security_answer)).getError());
        type(reset, R.id.et_security_answer, "Rex");
        reset.findViewById(R.id.btn_save).performClick();
        // A successful save finishes the reset screen and returns to the same Login.
        Host.waitFor(reset::isFinishing, 30000);

        // The old password is no longer used; the new one must reach the dashboard.
        submit(login, "paul.reset@example.com", "Paul#2025new!", false);
        assertNotNull(started(DashBoard.class, 30000));
    }
}
