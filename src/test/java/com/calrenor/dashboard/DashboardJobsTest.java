/*
 * Each test reaches the dashboard through DashboardSteps.dashboard, which launches Splash, logs in
 * through Home and Login and lets the counter animations settle. It then compares the screen with
 * values the test fetches itself by sending the same API requests the app uses, so the
 * expectations follow the server's data rather than fixed numbers. Screens opened by taps are
 * caught with DashboardSteps.started, which drains queued start requests until one names the
 * wanted activity, so any earlier unmatched requests are dropped.
 */
package com.calrenor.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;

import static com.calrenor.dashboard.DashboardSteps.dashboard;
import static com.calrenor.dashboard.DashboardSteps.USER;
import static com.calrenor.dashboard.DashboardSteps.started;
import static com.calrenor.dashboard.DashboardSteps.tapDrawerItem;
import static com.calrenor.dashboard.DashboardSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dashboard, drawer, country prompt: after a real login, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    @Test
    public void dashboardShowsTheUsersCountsAndOpensTheirList() throws Exception {
        DashBoard dashBoard = dashboard(new Host());
        // Fetched after login, so both values describe the account the dashboard shows.
        DocumentStatisticsResponse counts = (DocumentStatisticsResponse) new DocumentStatistics().send();
        NotificationResponse unread = (NotificationResponse) new Notification("1", "1").send();
        // Makes sure the account has several pending packages, so the label matching below cannot
        // come from an empty account.
        assertTrue(counts.getPending() > 1);
        // The wait covers two labels filled by separate requests: the count, and the name that
        // ProfileTask passes to DashBoard.applyProfile after saving the profile.
        Host.waitFor(() -> text(dashBoard, R.id.pending_count).equals(String.valueOf(counts.getPending()))
                && text(dashBoard, R.id.user_name).equals("Erik Lind"), 20000);
        // The in-progress label carries the server's shared count, not a count of its own.
        assertEquals(String.valueOf(counts.getShared()), text(dashBoard, R.id.in_progress_count));
        // the badge shows the unread count, and nothing when all are read
        String badge = "0".equals(unread.getUnreadRecords()) ? "" : unread.getUnreadRecords();
        // For example an unread total of "3" must show as "3", while "0" must leave the badge text
        // empty.
        Host.waitFor(() -> text(dashBoard, R.id.notification_count).equals(badge), 10000);
        // the device was registered for push with the token Firebase gave it
        Host.waitFor(() -> "device-token-1".equals(AppSettings2.getString("fcm_token", null)), 10000);

        // Tapping the pending counter opens the list filtered to that status.
        dashBoard.findViewById(R.id.pending_count).performClick();
        // The class is named as a string and matched against the start request's component.
        Intent list = started("com.calrenor.activities.PackageListing", 5000);
        assertEquals("pending", list.getStringExtra("document_type"));
    }

    /**
     * Native graphics lets the downloaded logo decode into a real bitmap, so a drawable appears.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerShowsTheServersLogoAndMailsSupport() throws Exception {
        DashBoard dashBoard = dashboard(new Host());
        ImageView logo = dashBoard.findViewById(R.id.enterprise_logo);
        // The logo is set asynchronously, so its presence is polled.
        Host.waitFor(() -> logo.getDrawable() != null, 10000);
        // the role names workflow modes, so a new workflow is offered
        assertTrue(dashBoard.getMenuAdapter().getMenuItems().stream()
                .anyMatch(item -> item.getTitle().equals(dashBoard.getString(R.string.MENU_NEW_WORKFLOW))));

        // The request started here has no component and carries the mail intent in EXTRA_INTENT,
        // the way a chooser wraps it, so it is looked up with a null class name.
        tapDrawerItem(dashBoard, R.string.COMMON_CONTACT_US);
        Intent mail = started(null, 5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        // The documents entry opens the same list as the counters, with the filter "all".
        tapDrawerItem(dashBoard, R.string.MAIN_MENU_DOCUMENTS);
        assertEquals("all", started("com.calrenor.activities.PackageListing", 5000).getStringExtra("document_type"));
    }

    @Test
    public void countryPromptTakesTheCountryTheDeviceIsIn() throws Exception {
        Host host = new Host();
        // the profile names another country than the one the server locates the device in
        Host.server().accounts().byEmail(USER).country = "DK";
        dashboard(host);
        // The prompt is shown asynchronously once both answers are in, so the test waits for a
        // showing AlertDialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        // the prompt names both countries: where the device is and what the profile gives
        String note = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.note)).getText().toString();
        // The note is also the assertion message, so a failure prints what the prompt said.
        assertTrue(note, note.contains("in SE,") && note.contains("gives DK."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming updates the profile on the server; the test polls the profile request until
        // the country reads SE.
        Host.waitFor(() -> "SE".equals(((ProfileResponse) new Profile().send()).getLocale().getCountry()), 20000);
    }
}
