/*
 * Tests remote authorisation end to end, starting with a login through Splash, Home and Login and
 * then opening the pending-requests screen from the dashboard. The first test sets up a secure
 * lock screen and an enrolled fingerprint before the login. It registers the device through the
 * fingerprint prompt, approves one request and declines the other. After each step it checks both
 * the screen's list and a home-screen widget's counter. The second test skips the device setup and
 * expects the not-secure dialog with no registration stored.
 */
package com.calrenor.ras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.TextView;

import app.AppState;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.widgets.CalreNorAppWidget;
import com.gosign.sdk.activities.PendingAuthorizationRequest;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote authorisation from the dashboard entry, with the device key, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAuthorisationTest {

    /**
     * Used by the helpers to reach system services, their shadows and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersDeviceThenApprovesOneRequestAndDeclinesTheOther() throws Exception {
        Host host = new Host();
        // The device setup comes before the login, so the lock and fingerprint state are already
        // in place when the authorisation screen is opened.
        deviceWithScreenLockAndFingerprint();
        DashBoard dashboard = logIn(host, "rita.remote@acme.example", "Rita#2024pass");
        // The stored user profile is awaited before the widget is created and the authorisation
        // entry is tapped.
        Host.waitFor(() -> AppSettings2.getUserProfile(app) != null, 30000);

        // The widget is created through the AppWidgetManager shadow, and the returned id is what
        // waitForWidgetCount reads the counter from.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CalreNorAppWidget.class, R.layout.signing_hub_app_widget);
        // Traced through this test, the counter reads 1 here, still 1 after the approve, and 0
        // only after the decline.
        waitForWidgetCount(widget, "1");

        dashboard.findViewById(R.id.authorization_request_layout).performClick();
        PendingAuthorizationRequest screen = (PendingAuthorizationRequest) host.follow(PendingAuthorizationRequest.class, 60000);

        // Registration: key pair, fingerprint, CSR, certificate from the server.
        Fragment prompt = touchFingerprint(screen, null);
        Host.waitFor(() -> dialogShows(app.getString(R.string.device_linked)), 30000);
        // The device-linked dialog is confirmed before the request list is expected to show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> Host.texts(screen).contains("Acme loan agreement.pdf"), 30000);
        assertTrue(Host.texts(screen).contains("Acme supplier contract.pdf"));

        // The registration's prompt is passed in, so touchFingerprint waits for a new prompt
        // fragment instead of the one already used.
        prompt = clickAndTouch(screen, screen.getString(R.string.label_approve), prompt);
        // The approve acts on the request whose document disappears here, and the other request
        // must remain.
        Host.waitFor(() -> !Host.texts(screen).contains("Acme supplier contract.pdf"), 30000);
        assertTrue(Host.texts(screen).contains("Acme loan agreement.pdf"));
        waitForWidgetCount(widget, "1");

        clickAndTouch(screen, screen.getString(R.string.ras_decline), prompt);
        // With both requests handled, the screen shows its empty-list text.
        Host.waitFor(() -> Host.texts(screen).contains(screen.getString(R.string.ras_no_requests)), 30000);
        waitForWidgetCount(widget, "0");
    }

    @Test
    public void deviceWithoutScreenLockIsNotRegistered() throws Exception {
        Host host = new Host();
        DashBoard dashboard = logIn(host, "erik.lind@acme.example", "Erik#2024pass");
        Host.waitFor(() -> AppSettings2.getUserProfile(app) != null, 30000);
        dashboard.findViewById(R.id.authorization_request_layout).performClick();
        host.follow(PendingAuthorizationRequest.class, 60000);
        Host.waitFor(() -> dialogShows(app.getString(R.string.device_not_secure)), 30000);
        assertFalse(AppState.isRegistered());
    }

    private void deviceWithScreenLockAndFingerprint() {
        // Four shadow settings are made: the fingerprint system feature, a secure keyguard,
        // detected hardware and one enrolled fingerprint.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(1);
    }

    private ShadowFingerprintManager fingerprint() {
        // Shadow.extract returns Robolectric's shadow of the FingerprintManager service, through
        // which a successful touch is simulated.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private static DashBoard logIn(Host host, String user, String password) throws Exception {
        host.launch(Splash.class);
        // Each screen is followed from the one before, in the order of a cold start.
        host.follow(Home.class, 30000).findViewById(R.id.login).performClick();
        Login login = (Login) host.follow(Login.class, 30000);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return (DashBoard) host.follow(DashBoard.class, 60000);
    }

    /** Taps the screen's button with that text, then the finger on the prompt it opens. */
    private Fragment clickAndTouch(Activity screen, String button, Fragment previous) throws Exception {
        // Every touchable TextView whose text equals the label, ignoring case, is clicked; if none
        // matches, nothing is clicked and the wait for a new prompt is not met.
        for (android.view.View v : screen.getWindow().getDecorView().getTouchables())
            if (v instanceof TextView && button.equalsIgnoreCase(((TextView) v).getText().toString())) v.performClick();
        return touchFingerprint(screen, previous);
    }

    private Fragment touchFingerprint(Activity screen, Fragment previous) throws Exception {
        // A one-element array lets the lambda keep the fragment it found, since a captured local
        // variable must be effectively final.
        Fragment[] prompt = new Fragment[1];
        Host.waitFor(() -> {
            // The prompt is looked up by its tag on each poll; it must exist, must differ by
            // identity from the previous prompt, and must be resumed before the success is sent.
            prompt[0] = screen.getFragmentManager().findFragmentByTag("Finger Print");
            return prompt[0] != null && prompt[0] != previous && prompt[0].isResumed();
        }, 30000);
        fingerprint().authenticationSucceeds();
        return prompt[0];
    }

    /**
     * True only if the latest dialog is showing and its message equals this text exactly, so an
     * older dialog that was dismissed does not count.
     */
    private static boolean dialogShows(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
    }

    /**
     * Polls the tv_count_ras text in the view the shadow keeps for this widget id, comparing it as
     * a string such as 0 or 1.
     */
    private void waitForWidgetCount(int widget, String count) throws Exception {
        Host.waitFor(() -> count.equals(((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                .findViewById(R.id.tv_count_ras)).getText().toString()), 30000);
    }
}
