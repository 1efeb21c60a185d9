/*
 * Checks how later starts behave after a successful login: fingerprint unlock from Home,
 * remember-me going straight to DashBoard, a refused refresh token, and access and refresh tokens
 * that expire. loggedIn performs a full password login and waits for DashBoard, and each test then
 * relaunches Splash on the same Host, so it depends on what that login stored. Settings changed
 * for one test, the biometric flag and the server's token lifetimes, are reset in finally blocks
 * so later tests start from those values.
 */
package com.calrenor.onboarding;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import com.calrenor.SessionPreferences;
import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.AppSettings2;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.host.Host;

import static com.calrenor.onboarding.OnboardingSteps.login;
import static com.calrenor.onboarding.OnboardingSteps.started;
import static com.calrenor.onboarding.OnboardingSteps.submit;
import static standin.host.Host.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fingerprint, remember-me and token lifetime, each after a real login. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingSessionTest {

    /**
     * Waiting for DashBoard makes sure the login has completed before the caller relaunches
     * Splash.
     */
    private static void loggedIn(Host host, String user, String password, boolean rememberMe) throws Exception {
        submit(login(host), user, password, rememberMe);
        assertNotNull(started(DashBoard.class, 30000));
    }

    @Test
    public void fingerprintOnHomeRefreshesTheLogin() throws Exception {
        Host host = new Host();
        loggedIn(host, "erik.lind@acme.example", "Erik#2024pass", false);
        // The flag is set and then saved, so the next Splash run sees biometric login enabled.
        SessionPreferences.setBiometricLogin(true);
        SessionPreferences.saveSession(RuntimeEnvironment.getApplication());
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        // Hardware and an enrolled fingerprint are both set so the shadow sensor reports a device
        // able to authenticate.
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);

        try {
            host.launch(Splash.class);
            host.follow(Home.class, 30000);
            // The scan is reported as successful only after Home shows the "Touch the sensor"
            // prompt.
            Host.waitFor(() -> dialogText().contains("Touch the sensor"), 10000);
            sensor.authenticationSucceeds();
            assertNotNull(started(DashBoard.class, 30000));
        } finally {
            // The flag is cleared and saved even when an assertion fails, so later tests do not
            // meet the fingerprint prompt.
            SessionPreferences.setBiometricLogin(false);
            SessionPreferences.saveSession(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void rememberMeGoesStraightToTheDashboard() throws Exception {
        Host host = new Host();
        loggedIn(host, "erik.lind@acme.example", "Erik#2024pass", true);
        host.launch(Splash.class);
        // With remember-me on, launching Splash alone leads to DashBoard and no credentials are
        // typed.
        assertNotNull(started(DashBoard.class, 30000));
    }

    @Test
    public void refusedRememberMeShowsItsMessageOnHome() throws Exception {
        Host host = new Host();
        loggedIn(host, "erik.lind@acme.example", "Erik#2024pass", true);
        // The stored refresh token is replaced with one the server will refuse, so the remembered
        // login fails and Home shows the expiry message.
        AppSettings2.saveEncryptedString("refresh_token", "no-longer-valid");
        host.launch(Splash.class);
        host.follow(Home.class, 30000);
        Host.waitFor(() -> dialogText().contains("session has expired"), 10000);
    }

    @Test
    public void expiredTokensAreRefreshedAndARefusedRefreshReturnsToLogin() throws Exception {
        Host host = new Host();
        try {
            // Tokens that live 2 s, refresh tokens 3 s: once both have passed, declining refreshes and is refused.
            Host.server().accounts().setLifetimes(2, 3);
            submit(login(host), "ines.invited@example.com", "Ines#2024pass", false);
            AccountInvitation invitations = (AccountInvitation) host.follow(AccountInvitation.class, 30000);
            // 3.5 s is past both the 2 s access-token and the 3 s refresh-token lifetimes, so the
            // decline request cannot be refreshed.
            Thread.sleep(3500);
            shadowOf(invitations).clickMenuItem(R.id.decline);
            Login again = (Login) host.follow(Login.class, 30000);
            // Login is started with the refresh_token_expired extra set to true, and that screen
            // then shows the session-expired message.
            assertTrue(again.getIntent().getBooleanExtra("refresh_token_expired", false));
            Host.waitFor(() -> dialogText().contains("session has expired"), 10000);

            // Now the refresh token outlives the access token: accepting refreshes it first.
            Host.server().accounts().setLifetimes(2, 3600);
            submit(again, "ines.invited@example.com", "Ines#2024pass", false);
            invitations = (AccountInvitation) host.follow(AccountInvitation.class, 30000);
            // Read right after login; 2.5 s later this 2 s access token has expired while the 3600
            // s refresh token is still valid.
            String first = AppSettings2.getDecryptedString("access_token", "");
            Thread.sleep(2500);
            AccountInvitation screen = invitations;
            Host.waitFor(() -> screen.findViewById(R.id.accept_invitation) != null, 10000);
            screen.findViewById(R.id.accept_invitation).performClick();
            assertNotNull(started(DashBoard.class, 30000));
            // A different stored access token shows the accept request refreshed it before
            // succeeding.
            assertNotEquals(first, AppSettings2.getDecryptedString("access_token", ""));
        } finally {
            // Sets 3600 s access and 14 * 24 * 3600 = 1209600 s refresh lifetimes for the tests
            // that follow, even if this one fails.
            Host.server().accounts().setLifetimes(3600, 14 * 24 * 3600);
        }
    }
}
