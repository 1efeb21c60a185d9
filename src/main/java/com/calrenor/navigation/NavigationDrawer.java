/*
 * Drives the side menu of a drawer-based screen: it builds a fixed list of nine menu entries,
 * binds them to an expandable list through DrawerExpandableAdapter, and routes group and child
 * taps to screen changes, workflow mode changes, a support email or logout. The host activity must
 * be a DrawerActivity, and for branding and logout also a BaseActivity, since the code casts to
 * both. After construction, setupClickListeners must be called to wire the taps, and loadBranding
 * to color the panel. The host supplies the unread count and document statistics through the
 * setters; they are forwarded as extras to the next screen and shown by updateNotificationBadge.
 */
package com.calrenor.navigation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.activities.About;
import com.calrenor.activities.BaseActivity;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.DrawerActivity;
import com.calrenor.activities.Login;
import com.calrenor.activities.NotificationList;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.ServicePlan;
import com.calrenor.activities.UserSettings;
import com.calrenor.adapters.DrawerExpandableAdapter;
import com.calrenor.badge.NotificationBadge;
import com.calrenor.model.PageRecord;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.authentication.Logout;
import com.calrenor.sdk.apis.authentication.RevokeToken;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.oauth.OAuthConsentLauncher;
import com.calrenor.sdk.imageloader.ImageLoader;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.LogoutTask;
import com.calrenor.tasks.RevokeTokenTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class that handles the navigation drawer functionality.
 */
public class NavigationDrawer {

    private final AppCompatActivity activity;
    private final DrawerLayout drawerLayout;
    private final DrawerExpandableAdapter adapter;
    private final ExpandableListView menuList;
    private final TextView notificationBadge;

    /**
     * The entry order fixes the group positions, but onGroupClick matches entries by localized
     * title, so two titles equal ignoring case would both resolve to the first matching branch.
     */
    private final ArrayList<PageRecord> menuItems;
    /**
     * Kept as a decimal string because it is passed unchanged as an intent extra; every reader
     * parses it with Integer.parseInt, so it must stay numeric. It starts at "0".
     */
    private String unreadNotification = "0";
    /**
     * Null until setDocumentStatistics is called; it is then forwarded as an extra to the
     * documents, notifications, settings and service plan screens.
     */
    private DocumentStatisticsResponse documentStatistics;

    /**
     * The badge and list views are looked up in the activity's current layout, so its content view
     * must already be set. The menu is built while unreadNotification is still "0", so the
     * notifications entry starts with a count of 0 until updateNotificationBadge runs.
     */
    public NavigationDrawer(AppCompatActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.notificationBadge = activity.findViewById(R.id.notification_count);
        this.menuList = activity.findViewById(R.id.expandable_list_drawer);
        this.menuItems = buildMenuItems();
        // The cast throws ClassCastException unless the activity is a DrawerActivity.
        this.adapter = new DrawerExpandableAdapter((DrawerActivity) activity, menuItems);
        this.menuList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A new DocumentManager is created on each use and given the stored branding before it opens
     * the package preparer.
     */
    private DocumentManager createPackageStarter() {
        DocumentManager documentManager = new DocumentManager(activity);
        documentManager.applyBranding(SessionPreferences.loadBranding(activity));
        return documentManager;
    }

    private ArrayList<PageRecord> buildMenuItems() {
        ArrayList<PageRecord> items = new ArrayList<>();
        items.add(new PageRecord(activity.getString(R.string.MAIN_MENU_DASHBOARD), R.drawable.app_my_desk, 0));
        items.add(new PageRecord(activity.getString(R.string.MENU_NEW_WORKFLOW), R.drawable.app_work_flow, 0));
        items.add(new PageRecord(activity.getString(R.string.MAIN_MENU_DOCUMENTS), R.drawable.app_documents, 0));
        // The third argument carries the entry's count; only the notifications entry takes the
        // parsed unread count, which is 0 when this runs from the constructor.
        items.add(new PageRecord(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS), R.drawable.icons_notification,
                Integer.parseInt(unreadNotification)));
        items.add(new PageRecord(activity.getString(R.string.MENU_SETTINGS), R.drawable.icon_settings, 0));
        items.add(new PageRecord(activity.getString(R.string.ACTIVATION_PAGE_LABEL_SERVICE_PLAN), R.drawable.ic_service_plan, 0));
        items.add(new PageRecord(activity.getString(R.string.MAIN_MENU_ABOUT), R.drawable.app_about_info, 0));
        items.add(new PageRecord(activity.getString(R.string.COMMON_CONTACT_US), R.drawable.ic_contact_us, 0));
        items.add(new PageRecord(activity.getString(R.string.MAIN_MENU_LOGOUT), R.drawable.app_logout, 0));
        return items;
    }

    /**
     * Tapping the header only closes the drawer.
     */
    private void onTopLayoutClick(View v) {
        drawerLayout.closeDrawers();
    }

    /**
     * For every tap the workflow group is collapsed and the drawer closed first; then the tapped
     * entry's title is compared with each localized string, so changing a string resource changes
     * which branch runs. Returning true marks the click as handled, so ExpandableListView does not
     * expand or collapse the group itself.
     */
    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        adapter.collapseWorkflowGroup(parent);

        drawerLayout.closeDrawers();
        if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_DASHBOARD))) {
            // From any other screen the dashboard entry just finishes the current activity; on the
            // dashboard it does nothing.
            if (!(activity instanceof DashBoard)) {
                activity.finish();
            }
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))) {
            if (!(activity instanceof PackagePreparer)) {
                // Skipped when the package preparer is already showing, so it is not opened again
                // on top of itself.
                createPackageStarter().openPackagePreparer();
            }
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_DOCUMENTS))) {
            if (!(activity instanceof PackageListing)) {
                Intent intent = new Intent(activity, PackageListing.class);
                // The extras pass the all filter, its localized label, and the current unread
                // count and statistics to the list screen.
                intent.putExtra("document_type", "all");
                intent.putExtra("localised_type", activity.getString(R.string.DOCUMENT_LIST_FILTER_ALL));
                intent.putExtra("unread_notification", unreadNotification);
                intent.putExtra("document_statistics", documentStatistics);
                activity.startActivity(intent);

                // The dashboard is never finished by these branches; any other screen is replaced
                // by the new one.
                if (!(activity instanceof DashBoard)) {
                    activity.finish();
                }
            }
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS))) {
            if (!(activity instanceof NotificationList)) {
                Intent intent = new Intent(activity, NotificationList.class);
                intent.putExtra("document_statistics", documentStatistics);
                activity.startActivity(intent);

                if (!(activity instanceof DashBoard)) {
                    activity.finish();
                }
            }
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_SETTINGS))) {
            if (!(activity instanceof UserSettings)) {
                Intent intent = new Intent(activity, UserSettings.class);
                intent.putExtra("document_statistics", documentStatistics);
                intent.putExtra("unread_notification", unreadNotification);
                activity.startActivity(intent);

                if (!(activity instanceof DashBoard)) {
                    activity.finish();
                }
            }
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.ACTIVATION_PAGE_LABEL_SERVICE_PLAN))) {
            if (!(activity instanceof ServicePlan)) {
                Intent intent = new Intent(activity, ServicePlan.class);
                intent.putExtra("document_statistics", documentStatistics);
                intent.putExtra("unread_notification", unreadNotification);
                activity.startActivity(intent);

                if (!(activity instanceof DashBoard)) {
                    activity.finish();
                }
            }
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_ABOUT))) {
            if (!(activity instanceof About)) {
                Intent intent = new Intent(activity, About.class);
                activity.startActivity(intent);

                if (!(activity instanceof DashBoard)) {
                    activity.finish();
                }
            }
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.COMMON_CONTACT_US))) {
            SystemSettingsResponse systemSettings = SessionPreferences.loadSystemSettings(activity);
            // requireNonNull throws NullPointerException when no system settings have been stored,
            // rather than composing an email with no address.
            SdkUtils.composeEmail(activity, Objects.requireNonNull(systemSettings).getSupportEmail());
        } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_LOGOUT))) {
            // A non-empty Firebase token takes the token-based logout path; a null or empty one
            // goes straight to logout().
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null && !token.isEmpty()) {
                logoutWithToken(token);
            } else {
                logout();
            }
        }
        return true;
    }

    /**
     * Child rows are the three workflow modes under the workflow group: position 0 sets only me, 1
     * both, 2 only others; any other position just collapses the group and closes the drawer.
     */
    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                 int childPosition, long id) {
        adapter.collapseWorkflowGroup(parent);
        drawerLayout.closeDrawers();

        switch (childPosition) {
            case 0:
                ((DrawerActivity) activity).setWorkflowModeOnlyMe();
                break;
            case 1:
                ((DrawerActivity) activity).setWorkflowModeBoth();
                break;
            case 2:
                ((DrawerActivity) activity).setWorkflowModeOnlyOthers();
                break;
        }
        return true;
    }

    /**
     * If the stored expiry has passed, the access token is refreshed first and the LogoutTask runs
     * only on success; a failed refresh goes to the activity's handleUnauthorized and no logout
     * request is sent. Otherwise the task runs at once. When no expiry is stored, 0 is passed to
     * SdkUtils.isExpired.
     */
    private void logoutWithToken(final String token) {
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            //need to login again.
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    LogoutTask logoutTask = new LogoutTask(activity);
                    // A new LogoutTask is created for each run because an AsyncTask instance can
                    // execute only once.
                    logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Logout(token));
                }

                @Override
                public void onFailure(AuthenticationResponse errorResponse) {
                    ((DrawerActivity) activity).handleUnauthorized(errorResponse);
                }
            });
        } else {
            LogoutTask logoutTask = new LogoutTask(activity);
            logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Logout(token));
        }
    }

    /**
     * The logo endpoint depends on the account's service plan type: with stored url U, type
     * ENTERPRISE in any case loads U + "/v3/enterprise/branding/logo", any other type loads U +
     * "/v3/system/configurations/branding/logo". An empty stored url leaves only the path.
     */
    public void loadBranding() {
        try {
            ImageView logoView = activity.findViewById(R.id.enterprise_logo);
            String url = AppSettings2.getString("url", "");
            String logoUrl;
            if (AccountHelper.getAccountDetail(activity).getServicePlan().getType()
                    .equalsIgnoreCase("ENTERPRISE")) {
                logoUrl = url + "/v3/enterprise/branding/logo";
            } else {
                logoUrl = url + "/v3/system/configurations/branding/logo";
            }

            ImageLoader imageLoader = new ImageLoader(activity);
            imageLoader.displayImage(logoUrl, logoView, activity, false);
            adapter.notifyDataSetChanged();

            activity.findViewById(R.id.navigation_drawer_separator_one).setBackgroundColor(
                    ((BaseActivity) activity).getLevelSixColor());
        } catch (Exception e) {
        }
        // Any exception from the account lookup or logo loading is caught above, so the panel
        // background and divider styling still run.
        activity.findViewById(R.id.drawer_parent_layout).setBackgroundColor(
                ((BaseActivity) activity).getLevelOneColor());
        menuList.setDivider(new ColorDrawable(((BaseActivity) activity).getLevelSixColor()));
        // The 1dp divider is converted to pixels and the int cast drops the fraction: density 2.0
        // gives 2 pixels, density 1.5 gives 1.
        menuList.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, activity.getResources().getDisplayMetrics()));
    }

    /**
     * Only collapses the workflow group; the menu entries themselves are not rebuilt.
     */
    public void refreshMenu() {
        if (adapter != null) {
            adapter.collapseWorkflowGroup(menuList);
        }
    }

    /**
     * Returns the same list the drawer uses, not a copy.
     */
    public List<PageRecord> getMenuItems() {
        return menuItems;
    }

    public DrawerExpandableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Perform click logout action.&amp;ensp;This method clears the session preference for non-biometric login,
     * and clears the rememberMe and enterprise branding.&amp;ensp;
     */
    public void logout() {
        // Token revocation and session clearing happen only for non-biometric logins; a biometric
        // login keeps its stored token and session.
        if (!AppSettings2.getBoolean("is_biometric_login", false)) {
            RevokeToken revokeToken = new RevokeToken();
            // The access token is read into the request before the stored copy is blanked below,
            // so the revoke request still carries it.
            revokeToken.setAccessToken(AppSettings2.getDecryptedString("access_token", ""));

            RevokeTokenTask revokeTokenTask = new RevokeTokenTask(activity);
            revokeTokenTask.setShowProgress(false);
            // Runs on the thread pool without a progress display, so logout goes on without
            // waiting for the server response.
            revokeTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, revokeToken);

            drawerLayout.closeDrawers();
            AppSettings2.saveEncryptedString("access_token", "");
            //Session preferences store and remove
            SessionPreferences.clearSession(activity);
        }
        // From here on every step runs for both biometric and non-biometric logouts.
        SessionPreferences.setRememberMe(false);
        //clear the enterprise branding values.
        SessionPreferences.clearEnterpriseBranding(activity);
        SessionPreferences.saveSession(activity);
        OAuthConsentLauncher.resetAuthState();
        // All activities in this task are finished before the login screen is started.
        androidx.core.app.ActivityCompat.finishAffinity(activity);

        //Navigate to login screen
        Intent intent = new Intent(activity, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        NotificationBadge.clearBadge(activity);
        NotificationManager notificationManager =
                (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, alongside the badge cleared above.
        notificationManager.cancelAll();
        SessionPreferences.markLoggedOut();

        // Widgets are refreshed for any BaseActivity host, while app shortcuts are disabled only
        // when the login is not biometric.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).updateAppWidgets();
        }
        if (!SessionPreferences.isBiometricLogin()
                && activity instanceof BaseActivity) {
            AppCompatActivity activity = this.activity;
            ((BaseActivity) activity).disableAppShortcuts();
        }
    }

    /**
     * Must be called after construction; until then none of these handlers receives taps on the
     * header or the menu.
     */
    public void setupClickListeners() {
        activity.findViewById(R.id.top_layout).setOnClickListener(this::onTopLayoutClick);
        menuList.setOnGroupClickListener(this::onGroupClick);
        menuList.setOnChildClickListener(this::onChildClick);
    }

    public void setDocumentStatistics(DocumentStatisticsResponse statistics) {
        this.documentStatistics = statistics;
    }

    /**
     * Null or empty counts are ignored and the previous value kept. Callers must pass a decimal
     * integer string, because updateNotificationBadge and the menu parse it with Integer.parseInt.
     */
    public void setUnreadNotification(String count) {
        if (count != null && !count.isEmpty()) {
            this.unreadNotification = count;
        }
    }

    /**
     * With a count of "3", the dashboard shows the badge text from formatBadgeCount("3") and, on
     * any screen, the notifications entry's count becomes 3. With "0" or less, only the dashboard
     * hides the badge and resets the entry; other screens keep whatever count the entry already
     * had.
     */
    public void updateNotificationBadge() {
        if (Integer.parseInt(unreadNotification) > 0) {
            if (activity instanceof DashBoard) {
                notificationBadge.setVisibility(View.VISIBLE);
                notificationBadge.setText(((DrawerActivity) activity).formatBadgeCount(unreadNotification));
            }
            for (PageRecord item : menuItems) {
                if (item.getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS))) {
                    item.setCurrentPage(Integer.parseInt(unreadNotification));
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            if (activity instanceof DashBoard) {
                notificationBadge.setVisibility(View.GONE);
                for (PageRecord item : menuItems) {
                    if (item.getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS))) {
                        item.setCurrentPage(Integer.parseInt(unreadNotification));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
