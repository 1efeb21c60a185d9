/*
 * Drives the password, one-time-code, terms-agreement and single-sign-on logins through the real
 * Login screen, each test starting from Splash and Home on a fresh Host, with the accounts held by
 * the server reached through Host.server(). Each test types credentials with submit and then waits
 * with started for the activity request the app made. Where the app hands off to another screen
 * (TermsAndConditions, OAuthConsentActivity), the test launches that screen from the captured
 * intent. It then passes the screen's result back to Login with receiveResult before expecting
 * DashBoard.
 */
package com.calrenor.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Login;
import com.calrenor.activities.TermsAndConditions;
import com.calrenor.sdk.activities.OAuthConsentActivity;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import standin.host.Host;

import static com.calrenor.onboarding.OnboardingSteps.dialogWith;
import static com.calrenor.onboarding.OnboardingSteps.login;
import static com.calrenor.onboarding.OnboardingSteps.started;
import static com.calrenor.onboarding.OnboardingSteps.submit;
import static standin.host.Host.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login (terms, OTP) and SSO, from Splash against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingLoginTest {

    @Test
    public void passwordLoginEndsOnDashboardWithShortcuts() throws Exception {
        Login login = login(new Host());
        submit(login, "erik.lind@acme.example", "Erik#2024pass", false);
        // started drains the queue of started-activity requests until one names DashBoard, so
        // requests for other screens made on the way are skipped rather than failing the test.
        assertNotNull(started(DashBoard.class, 30000));
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The assertion fixes at exactly 4 the number of dynamic shortcuts the app has published
        // once DashBoard has been requested.
        assertEquals(4, shortcuts.getDynamicShortcuts().size());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        Login login = login(new Host());
        // The password "x" is non-empty, so only the user-name field is at fault and only it must
        // carry an error.
        submit(login, "", "x", false);
        assertNotNull(((EditText) login.findViewById(R.id.et_user_name)).getError());
        // The reverse case: a filled user name with an empty password puts the error on the
        // password field.
        submit(login, "erik.lind@acme.example", "", false);
        assertNotNull(((EditText) login.findViewById(R.id.et_password)).getError());

        submit(login, "erik.lind@acme.example", "not-the-password", false);
        // The Loading check skips a dialog whose text contains "Loading", so the wait ends only
        // when the latest showing dialog is the refusal message.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !dialogText().contains("Loading"), 30000);
        // Null means the app asked for no further screen after the refusal, so the user stays on
        // Login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otpLoginAcceptsOnlyTheCodeTheServerSent() throws Exception {
        String user = "olga.otp@example.com";
        Login login = login(new Host());
        submit(login, user, "Olga#2024pass", false);
        // Both methods are offered: picking SMS sends a new code.
        Host.waitFor(() -> dialogWith(R.id.tvWhereSms) != null, 30000);
        // dialogWith returns the newest showing dialog that holds the view, so the OTP dialog is
        // found even if other dialogs were shown after it.
        Dialog otp = dialogWith(R.id.tvWhereSms);
        standin.Accounts accounts = Host.server().accounts();
        // The code sent with the first prompt is kept, both to detect when the SMS request
        // produces a different one and to submit it later as the outdated code.
        String first = accounts.lastOtp(user);
        otp.findViewById(R.id.tvWhereSms).performClick();
        // Polls the server's record until the latest code for this user differs from the first
        // one.
        Host.waitFor(() -> !accounts.lastOtp(user).equals(first), 30000);
        // This newer code is the one the server must accept from now on.
        String code = accounts.lastOtp(user);

        ((EditText) otp.findViewById(R.id.otp)).setText(first);
        ((android.app.AlertDialog) otp).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Submitting the superseded first code must produce the "not correct" message; the same
        // dialog is reused for the retry below.
        Host.waitFor(() -> dialogText().contains("not correct"), 30000);
        ((EditText) otp.findViewById(R.id.otp)).setText(code);
        ((android.app.AlertDialog) otp).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The newest code is accepted and the login reaches DashBoard.
        assertNotNull(started(DashBoard.class, 30000));
    }

    @Test
    public void loginAsksForTheTermsAgreementThenLogsIn() throws Exception {
        // The Host is kept because the test itself must launch TermsAndConditions from the request
        // Login made.
        Host host = new Host();
        Login login = login(host);
        submit(login, "tove.terms@example.com", "Tove#2024pass", false);
        // The request intent is kept because the terms result must later be delivered to Login
        // against it.
        Intent request = started(TermsAndConditions.class, 30000);
        TermsAndConditions terms = host.launch(TermsAndConditions.class, request);
        // The agree menu item is clicked only after the ViewPager has its adapter set.
        Host.waitFor(() -> ((androidx.viewpager.widget.ViewPager) terms.findViewById(R.id.viewpager)).getAdapter() != null, 10000);
        shadowOf(terms).clickMenuItem(R.id.agree);
        // Agreeing opens a confirmation dialog; its positive button confirms the agreement.
        Host.waitFor(() -> dialogText().contains("By agreeing"), 10000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes TermsAndConditions, so its result code and result intent are
        // available to hand back.
        assertTrue(terms.isFinishing());
        // Android hands the agreement back to Login.
        shadowOf(login).receiveResult(request, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        // With the agreement returned, Login continues to DashBoard.
        assertNotNull(started(DashBoard.class, 30000));
    }

    @Test
    public void ssoLoginThroughTheIdentityProvider() throws Exception {
        Host host = new Host();
        Login login = login(host);
        // Pre-authentication gives this user's identity-provider profile: the login goes to the provider.
        submit(login, "ida.idp@example.com", "Ida#2024pass", false);
        // The credentials are entered again on the provider's page; null makes the sign-in use the
        // address the WebView was given.
        signInOnConsentPage(host, login, null, "ida.idp@example.com", "Ida#2024pass");
    }

    @Test
    public void microsoftLoginFromTheOptions() throws Exception {
        Host host = new Host();
        Login login = login(host);
        // Only the user name is typed, because the password is entered later on the provider's
        // page.
        OnboardingSteps.type(login, R.id.et_user_name, "maja.ms@example.com");
        // Row index 3 among the laid-out rows of the options list.
        loginOption(login, 3); // "Stand-in Office 365"
        // Microsoft's page is played by the stand-in's identity-provider page.
        signInOnConsentPage(host, login, Host.server().url() + "/idp/authorize", "maja.ms@example.com", "Maja#2024pass");
    }

    @Test
    public void activeDirectoryLoginFromTheOptions() throws Exception {
        Login login = login(new Host());
        // Row index 2 opens a credentials dialog inside the app instead of a web page.
        loginOption(login, 2); // "Stand-in Active Directory"

        Host.waitFor(() -> dialogWith(R.id.et_email_user) != null, 10000);
        // The cast to AlertDialog gives direct access to its positive button.
        android.app.AlertDialog ad = (android.app.AlertDialog) dialogWith(R.id.et_email_user);
        ((EditText) ad.findViewById(R.id.et_email_user)).setText("erik.lind@acme.example");
        ad.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Submitting with only the e-mail filled must flag the empty password field, and the
        // dialog is then used again for the second try.
        assertNotNull(((EditText) ad.findViewById(R.id.et_password_user)).getError());
        ((EditText) ad.findViewById(R.id.et_password_user)).setText("Erik#2024pass");
        ad.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // With both fields filled, the login reaches DashBoard.
        assertNotNull(started(DashBoard.class, 30000));
    }

    /** Opens "Other ways to log in" and picks the profile in the given row. */
    private static void loginOption(Login login, int row) throws Exception {
        // Tapping tv_login_options opens a dialog whose RecyclerView lists the login profiles.
        login.findViewById(R.id.tv_login_options).performClick();
        Host.waitFor(() -> dialogWith(R.id.rv_login_options) != null, 30000);
        RecyclerView options = dialogWith(R.id.rv_login_options).findViewById(R.id.rv_login_options);
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its rows, because
        // getChildAt only sees rows that have been laid out.
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        // row indexes the laid-out children, so it must lie among the rows that fit in the
        // 800-pixel height.
        options.getChildAt(row).performClick();
    }

    /**
     * The consent page the login opened, which the user's e-mail is handed to: the person signs in at page (null: the
     * address the WebView was given), and the login ends on DashBoard.
     */
    private static void signInOnConsentPage(Host host, Login login, String page, String user, String password) throws Exception {
        // The consent intent is used twice: once to launch the screen and again to deliver its
        // result to Login.
        Intent consent = started(OAuthConsentActivity.class, 30000);
        OAuthConsentActivity screen = host.launch(OAuthConsentActivity.class, consent);
        WebView web = screen.findViewById(com.calrenor.sdk.ResourceIds.webView);
        // The last URL the WebView loaded must carry the user's e-mail as its login_hint query
        // parameter.
        assertEquals(user, Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("login_hint"));
        Host.consent(screen, page, "email", user, password);
        // A successful sign-in finishes the consent screen, so its result is ready.
        assertTrue(screen.isFinishing());
        // The result goes to Login under the same consent intent, as if Android returned it, and
        // Login then requests DashBoard.
        shadowOf(login).receiveResult(consent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertNotNull(started(DashBoard.class, 30000));
    }
}
