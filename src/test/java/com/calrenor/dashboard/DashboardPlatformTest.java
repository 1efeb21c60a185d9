/*
 * The tests cover ways into the app from outside its screens: a push message given to the
 * messaging service, the home-screen widget, dynamic shortcuts and logout. Each path ends in a
 * start request picked up by DashboardSteps.started; when it targets a routing activity
 * (FCMHandlerActivity or ShortcutAndWidgetHandlerActivity), the test launches that activity with
 * the same intent and checks where it routes next. All but the last start from a real login; the
 * last runs with no session and checks that both routing activities send the person to Splash,
 * keeping the request for after login.
 */
package com.calrenor.dashboard;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.calrenor.SessionPreferences;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.FCMHandlerActivity;
import com.calrenor.activities.ShortcutAndWidgetHandlerActivity;
import com.calrenor.badge.NotificationBadge;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.services.AppFirebaseMessagingService;
import com.calrenor.widgets.CalreNorAppWidget;
import com.google.firebase.messaging.RemoteMessage;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import standin.host.Host;

import static com.calrenor.dashboard.DashboardSteps.USER;
import static com.calrenor.dashboard.DashboardSteps.dashboard;
import static com.calrenor.dashboard.DashboardSteps.started;
import static com.calrenor.dashboard.DashboardSteps.tapDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Push, widget, shortcuts, logout: after a real login, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the published dynamic shortcut with the given id; the AssertionError names the id if
     * the app has not published it.
     */
    private ShortcutInfo shortcut(String id) {
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getDynamicShortcuts())
            if (s.getId().equals(id)) return s;
        throw new AssertionError("no shortcut " + id);
    }

    @Test
    public void aPushIsShownAndItsTapOpensThePackage() throws Exception {
        Host host = new Host();
        dashboard(host);
        // Uses the first pending package, so a push about it can be followed to its viewer; an
        // empty pending list fails here on get(0).
        String packageId = String.valueOf(new GetPackages("pending", "1", "20").send().getPackages().get(0).getPackageId());
        // Firebase delivers the message to the app's messaging service
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        // The data mirrors a document push for the logged-in user; its badgeCount of "4" is what
        // the launcher badge must show next.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com").setData(Map.of(
                "documentPackageId", packageId, "title", "New package", "body", "A package is waiting for you",
                "userEmail", USER, "badgeCount", "4", "notificationType", "Document")).build());
        assertEquals(4, NotificationBadge.getBadgeCount(app));
        // Picks the shown notification whose tap intent targets FCMHandlerActivity; the regex
        // keeps only the text after the last dot, so ".activities.FCMHandlerActivity" becomes
        // "FCMHandlerActivity".
        android.app.Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "FCMHandlerActivity".equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName().replaceAll(".*\\.", "")))
                .findFirst().orElseThrow(AssertionError::new);

        // Launching the handler with the intent stored in the notification's PendingIntent plays
        // the tap; it routes to the dashboard, which is launched from its own start request and
        // then opens the viewer.
        host.launch(FCMHandlerActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        host.launch(DashBoard.class, started(DashBoard.class.getName(), 5000));
        Intent viewer = started("com.calrenor.sdk.activities.PendingViewer", 20000);
        assertNotNull(viewer.getSerializableExtra("workflow_details"));
    }

    @Test
    public void theWidgetShowsThePendingCountAndOpensTheList() throws Exception {
        Host host = new Host();
        dashboard(host);
        DocumentStatisticsResponse counts = (DocumentStatisticsResponse) new DocumentStatistics().send();
        // Creating the widget inflates its layout and lets the provider fill it.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CalreNorAppWidget.class, R.layout.signing_hub_app_widget);
        // The pending label is filled asynchronously; it must equal the server's pending count.
        Host.waitFor(() -> String.valueOf(counts.getPending()).equals(((TextView) shadowOf(AppWidgetManager.getInstance(app))
                .getViewFor(id).findViewById(R.id.tv_pending_count)).getText().toString()), 20000);

        // The click fires the widget's pending intent, which goes to the routing activity before
        // the list.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.layout_pending_items).performClick();
        Intent handler = started(ShortcutAndWidgetHandlerActivity.class.getName(), 5000);
        host.launch(ShortcutAndWidgetHandlerActivity.class, handler);
        assertEquals("pending", started("com.calrenor.activities.PackageListing", 5000).getStringExtra("document_type"));
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        Host host = new Host();
        dashboard(host);
        // Each shortcut's own intent is launched in the routing activity, as a launcher would, and
        // must reach its screen.
        host.launch(ShortcutAndWidgetHandlerActivity.class, shortcut("notifications").getIntent());
        assertNotNull(started("com.calrenor.activities.NotificationList", 5000));
        host.launch(ShortcutAndWidgetHandlerActivity.class, shortcut("new_workflow").getIntent());
        assertNotNull(started("com.calrenor.sdk.activities.PackagePreparer", 5000));
        host.launch(ShortcutAndWidgetHandlerActivity.class, shortcut("pending").getIntent());
        assertEquals("pending", started("com.calrenor.activities.PackageListing", 5000).getStringExtra("document_type"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndReturnsToLogin() throws Exception {
        DashBoard dashBoard = dashboard(new Host());
        // Read before logout, which ends the session; the token is reused below to test it on the
        // server.
        String token = AppSettings2.getDecryptedString("access_token", "");
        tapDrawerItem(dashBoard, R.string.MAIN_MENU_LOGOUT);
        assertNotNull(started("com.calrenor.activities.Login", 20000));
        assertFalse(SessionPreferences.isLoggedIn());
        assertEquals(0, NotificationBadge.getBadgeCount(app));
        // The logout request may finish after the Login screen appears, so the old token is
        // retried until the statistics endpoint rejects it with 401; connection errors count as
        // not yet.
        Host.waitFor(() -> {
            try {
                HttpURLConnection again = (HttpURLConnection) new URL(Host.serverUrl() + "/v4/account/statistics/documents/").openConnection();
                again.setRequestProperty("Authorization", "Bearer " + token);
                return again.getResponseCode() == 401;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    @Test
    public void loggedOutTheShortcutAndThePushGoToTheStart() throws Exception {
        Host host = new Host();
        SessionPreferences.markLoggedOut(); // a new process: nobody has signed in yet
        // A pending-list request from a shortcut or the widget arrives before anyone is signed in.
        Intent pending = new Intent(app, ShortcutAndWidgetHandlerActivity.class).setAction("ACTION_PENDING");
        host.launch(ShortcutAndWidgetHandlerActivity.class, pending);
        assertNotNull(started("com.calrenor.activities.Splash", 5000));
        // the shortcut's action waits for the login
        assertEquals("ACTION_PENDING", ObjectStash.getInstance().take("Action"));
        // A push tap with no session is also sent to Splash, with the package id forwarded as an
        // extra.
        host.launch(FCMHandlerActivity.class, new Intent(app, FCMHandlerActivity.class).putExtra("package_id", "1"));
        assertEquals("1", started("com.calrenor.activities.Splash", 5000).getStringExtra("package_id"));
    }
}
