/*
 * Runs the main dashboard screen: it shows the user's name and four document counts, opens
 * filtered document listings, offers a popup for choosing who takes part in a new workflow, and
 * links to authorization requests and notifications. onCreate builds the layout, wires the drawer
 * and toolbar badge, and starts background work for branding, profile, push registration and
 * system settings. onResume reapplies colours and reloads statistics on every return. Most network
 * calls first compare a stored expiry; if it has passed they request a fresh token and start the
 * task from the success callback, otherwise they start it at once. The public methods take results
 * such as profile, statistics, unread counts and geo-IP data and apply them to the screen, while
 * the cached documentStatistics is handed to every listing screen it opens.
 */
package com.calrenor.activities;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.navigation.NavigationDrawer;
import com.calrenor.navigation.NavigationHelper;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.account.DeviceRegistrationPushNotification;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.branding.EnterpriseBranding;
import com.calrenor.sdk.apis.v3.global.GeoIP;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AccountManager;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.Logger;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.DocumentStatisticsTask;
import com.calrenor.tasks.EnterpriseBrandingTask;
import com.calrenor.tasks.GeoIpTask;
import com.calrenor.tasks.NotificationTask;
import com.calrenor.tasks.ProfileTask;
import com.calrenor.tasks.PushRegistrationTask;
import com.calrenor.tasks.SystemSettingsTask;
import com.calrenor.dialogs.GeoLocationUpdateDialog;
import com.calrenor.widgets.CalreNorAppWidget;

/**
 * Colour getters, menuAdapter, brandingResponse, toolbar and drawer helpers used below are not
 * declared here, so they are inherited.
 */
public class DashBoard extends DrawerActivity {

    /**
     * Assigned in onSetupLayout; the count views are targets of animateCount, which skips any that
     * are still null.
     */
    private TextView userNameView, completedCountView, declinedCountView, pendingCountView, inProgressCountView;
    /**
     * Lets onResume skip the name refresh on the first resume, when loadProfile from onCreate is
     * still supplying the name through applyProfile.
     */
    private boolean firstResume = true;
    /**
     * Copy of the statistics stored in SessionPreferences, refreshed by refreshCounts and
     * updateDocumentStatistics; it may be null when nothing is stored, and it is passed unchanged
     * as an extra to PackageListing.
     */
    private DocumentStatisticsResponse documentStatistics;
    /**
     * Replaced each time showWorkflowTypesPopup runs; the three workflow starters and
     * onBackPressed dismiss whichever instance is current.
     */
    private PopupWindow workflowPopup;

    /**
     * Closes the drawer, then opens the listing filtered to declined documents, passing the raw
     * filter key, its localised label and the cached statistics.
     */
    private void openDeclinedFromFilter(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "declined");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_DECLINED));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    /**
     * The "in progress" filter key is paired with the shared-documents label, matching how
     * getShared feeds the in-progress count elsewhere.
     */
    private void openInProgressFromFilter(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "in progress");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_SHARED));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    private void openCompletedFromFilter(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "completed");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_COMPLETED));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    /**
     * Opens the pending listing; onCreate also reaches this by calling performClick on the pending
     * count for the ACTION_PENDING action.
     */
    private void openPendingFromCount(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "pending");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_PENDING));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    /**
     * Opens the unfiltered listing with key "all"; openAllFromIcon builds the same intent for the
     * icon.
     */
    private void openAllFromLayout(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "all");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_ALL));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    /**
     * Reachable only from a view inside the popup, so workflowPopup has been created by the time
     * this runs.
     */
    private void startOnlyMeWorkflow(View view) {
        setWorkflowModeOnlyMe();
        workflowPopup.dismiss();
    }

    private void startMeAndOthersWorkflow(View view) {
        setWorkflowModeBoth();
        workflowPopup.dismiss();
    }

    private void startOnlyOthersWorkflow(View view) {
        setWorkflowModeOnlyOthers();
        workflowPopup.dismiss();
    }

    /**
     * Tags crash reports with the stored server URL and logs user and URL; any exception is
     * swallowed so reporting cannot stop onCreate.
     */
    private void reportServerInfo() {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("Server URL", AppSettings2.getString("url", ""));
            Logger.debug(this, "UserName: " + SessionPreferences.getUserName());
            Logger.debug(this, "URL: " + AppSettings2.getString("url", ""));
        } catch (Exception ex) {
            // failures while reporting are ignored.
        }
    }

    /**
     * On API 26 and above, asks the launcher once to pin the app widget. The stored flag is set
     * even when pinning is unsupported or throws, so the request is not repeated; on older APIs
     * the flag is never written.
     */
    private void addWidgetIfNeeded() {
        boolean isWidgetAdded = SessionPreferences.getBoolean(this, "key_is_widget_added", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isWidgetAdded) {
                AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
                ComponentName myProvider = new ComponentName(this, CalreNorAppWidget.class);
                try {
                    /*
                     * Pin a widget if it is supported
                     */
                    if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                        appWidgetManager.requestPinAppWidget(myProvider,
                                null, null);
                    }
                } catch (Exception ignore) {
                }
                SessionPreferences.putBooleanPreference(this, "key_is_widget_added", true);
            }
        }
    }

    /**
     * Fetches the profile through ProfileTask; when the access-token expiry has passed, a
     * refresh_token request runs first and the task starts only from its success callback, while
     * failure goes to handleUnauthorized.
     */
    private void loadProfile() {
        Profile profile = new Profile();

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0l))) {
            AuthenticationManager.getInstance().requestToken(DashBoard.this, "refresh_token");
            AuthenticationManager.getInstance().setCallback(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    ProfileTask profileTask2 = new ProfileTask(DashBoard.this);
                    profileTask2.execute(profile);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });

        } else {
            ProfileTask profileTask2 = new ProfileTask(DashBoard.this);
            profileTask2.execute(profile);
        }
    }

    /**
     * Registers the Firebase token for push messages on the thread pool without a progress
     * indicator; with no token yet (null or empty) nothing is sent.
     */
    private void registerDeviceForPush() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            return;
        }
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0l))) {
            AuthenticationManager.getInstance().requestToken(DashBoard.this, "refresh_token");
            AuthenticationManager.getInstance().setCallback(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    final DeviceRegistrationPushNotification pushNotification = new DeviceRegistrationPushNotification(token);
                    final PushRegistrationTask task = new PushRegistrationTask(DashBoard.this);
                    task.setShowProgress(false);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushNotification);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            final DeviceRegistrationPushNotification pushNotification = new DeviceRegistrationPushNotification(token);
            final PushRegistrationTask task = new PushRegistrationTask(DashBoard.this);
            task.setShowProgress(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushNotification);
        }
    }

    /**
     * Function to show the popup for workflow types.
     *
     * @param view The view.
     */
    private void showWorkflowTypesPopup(View view) {
        // The popup spans the screen width, and it is focusable so it takes input while shown.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.workflow_types_popup_window_layout, null);
        workflowPopup = new PopupWindow(this);
        workflowPopup.setContentView(popupView);
        workflowPopup.setBackgroundDrawable(null);
        workflowPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        workflowPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        workflowPopup.setOutsideTouchable(true);
        workflowPopup.setFocusable(true);
        // Offsets the popup upward by half the height of the new-workflow row, e.g. a 120 px row
        // lifts it 60 px above the anchor's y.
        int separatorTop = findViewById(R.id.new_workflow_layout).getHeight();
        workflowPopup.showAtLocation(view, Gravity.BOTTOM, (int) view.getX(), (int) view.getY() - (separatorTop / 2));
        /*
         * add click listeners.
         */
        popupView.findViewById(R.id.tv_only_me).setOnClickListener(DashBoard.this::startOnlyMeWorkflow);
        // Each option sets the workflow mode and then dismisses the popup.
        popupView.findViewById(R.id.tv_me_others).setOnClickListener(DashBoard.this::startMeAndOthersWorkflow);
        popupView.findViewById(R.id.tv_only_others).setOnClickListener(DashBoard.this::startOnlyOthersWorkflow);
    }

    /**
     * Paints the dashboard with the current colour levels: level two and ten for backgrounds,
     * level five for icons and most text, level six for the dividers, then applies the stored
     * enterprise branding through DocumentManager.
     */
    private void applyThemeColors() {
        (findViewById(R.id.new_workflow_layout)).setBackgroundColor(getLevelTwoColor());
        (findViewById(R.id.parent_layout)).setBackgroundColor(getLevelTenColor());
        SdkUtils.setImageColorFilter((ImageView) findViewById(R.id.all_documents_icon), getLevelFiveColor(), DashBoard.this);
        SdkUtils.setImageColorFilter((ImageView) findViewById(R.id.authorization_request_icon), getLevelFiveColor(), DashBoard.this);
        SdkUtils.setImageColorFilter((ImageView) findViewById(R.id.new_workflow_icon), getLevelFiveColor(), DashBoard.this);
        ((TextView) findViewById(R.id.welcome_message)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.user_name)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.pending_count)).setTextColor(getLevelTwoColor());
        ((TextView) findViewById(R.id.pending_label)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.declined_count)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.declined_label)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.in_progress_count)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.in_progress_label)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.completed_count)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.completed_label)).setTextColor(getLevelFiveColor());

        ((TextView) findViewById(R.id.all_documents)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.new_work_flow)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.authorization_request)).setTextColor(getLevelFiveColor());

        // The five dividers share level six, while the separator under the new-workflow row uses
        // level five.
        findViewById(R.id.my_desk_divider_one).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_two).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_three).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_four).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_five).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.new_workflow_separator).setBackgroundColor(getLevelFiveColor());

        /*
        * Apply the stored enterprise branding.
        * */
        new DocumentManager(this).applyBranding(SessionPreferences.loadBranding(this));
    }

    /**
     * Starts the geo-IP lookup on the thread pool with its error dialog turned off, so a failed
     * lookup stays silent.
     */
    private void loadGeoIp() {
        // load geo-ip.
        GeoIpTask geoIpTask = new GeoIpTask(this);
        geoIpTask.setShowErrorDialog(false);
        geoIpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GeoIP());
    }

    /**
     * Counts a TextView up from 0 to count over duration ms. The evaluator rounds each step to an
     * Integer, e.g. count 10 at fraction 0.25 gives round(2.5) = 3, so the text shows whole
     * numbers.
     */
    private void animateCount(long duration, int count, TextView textView) {
        if (textView != null) {
            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setObjectValues(0, count);
            valueAnimator.addUpdateListener(animation -> {
                String animatedValue = String.valueOf(animation.getAnimatedValue());
                textView.setText(animatedValue);
            });
            valueAnimator.setEvaluator((TypeEvaluator<Integer>) (fraction, startValue, endValue) -> Math.round(startValue + (endValue - startValue) * fraction));
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
    }

    /**
     * Unlike the other loaders, this checks the client-credential expiry and refreshes with the
     * client_credentials grant before loading system settings without a progress indicator.
     */
    private void loadSystemSettings() {
        if (SdkUtils.isExpired(AppSettings2.getLong("client_credential_expires_in", 0l))) {
            AuthenticationManager.getInstance().requestToken(this, "client_credentials");
            AuthenticationManager.getInstance().setCallback(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // Method for system settings.
                    SystemSettingsTask task = new SystemSettingsTask(DashBoard.this);
                    task.setShowProgress(false);
                    task.execute(new SystemSettings());
                }

                @Override
                public void onFailure(AuthenticationResponse response) {

                }
            });
        } else {
            // Method for system settings.
            SystemSettingsTask task = new SystemSettingsTask(DashBoard.this);
            task.setShowProgress(false);
            task.execute(new SystemSettings());
        }
    }

    /**
     * Shows the toolbar's extra area and the notification button, tints its icon, and styles the
     * count bubble; tapping the button opens NotificationList, which is what the
     * ACTION_NOTIFICATIONS path in onCreate triggers.
     */
    private void setupNotificationBadge(Toolbar toolbar) {
        /*
         * add navigation drawer button notification
         */
        View toolBarExtraLayout = toolbar.findViewById(R.id.toolbar_extra_layout);
        toolBarExtraLayout.setVisibility(View.VISIBLE);
        RelativeLayout notificationCountLayout = toolbar.findViewById(R.id.notification_count_layout);
        /*
         * tint icon.
         */
        ImageView toolbarIcon = notificationCountLayout.findViewById(R.id.tool_bar_icon_notification);
        SdkUtils.setImageColorFilter(toolbarIcon, getLevelFiveColor(), this);
        /*
         * display notification count.
         */
        TextView countView = notificationCountLayout.findViewById(R.id.notification_count);
        // The count's background is cast to GradientDrawable, so the layout must give it a shape
        // drawable; its fill and stroke are recoloured in place.
        GradientDrawable drawable = (GradientDrawable) countView.getBackground();
        drawable.setColor(getLevelEightColor());
        // The stroke is 1 dp converted to pixels, e.g. 2 px at density 2.0.
        drawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), getLevelSevenColor());
        notificationCountLayout.setVisibility(View.VISIBLE);
        notificationCountLayout.setOnClickListener(DashBoard.this::openNotifications);
    }

    private void openNotifications(View view) {
        startActivity(new Intent(this, NotificationList.class));
    }

    private void openDeclinedFromCount(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "declined");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_DECLINED));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    private void startNewWorkflow(View view) {
        startWorkflow();
    }

    /**
     * Without a network connection an error dialog is shown and nothing else happens; otherwise
     * AccountManager opens authorization requests and sends auth failures to handleUnauthorized.
     */
    private void startAuthorizationRequest(View view) {
        if (!SdkUtils.isNetworkAvailable(DashBoard.this)) {
            DialogUtils.showErrorDialog(DashBoard.this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        AccountManager.getInstance().openAuthorizationRequests(DashBoard.this, DashBoard.this::handleUnauthorized);
    }

    private void openInProgressFromCount(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "in progress");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_SHARED));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    private void openCompletedFromCount(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "completed");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_COMPLETED));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    private void openAllFromIcon(View view) {
        closeDrawer();
        Intent intent = new Intent(this, PackageListing.class);
        intent.putExtra("document_type", "all");
        intent.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_ALL));
        intent.putExtra("document_statistics", documentStatistics);
        startActivity(intent);
    }

    /**
     * Empty; nothing in this class calls it.
     */
    public void onDashboardIdle() {
    }

    /**
     * Pushes the unread count from a notification response into the drawer adapter and redraws its
     * badge.
     */
    public void updateUnreadBadge(NotificationResponse response) {
        menuAdapter.setUnreadNotification(response.getUnreadRecords());
        menuAdapter.updateNotificationBadge();
    }

    /**
     * Runs NotificationTask with a Notification built from "1" and "1", on the thread pool and
     * with no progress or error dialog, refreshing the token first when it has expired; onResume
     * calls this on every resume.
     */
    public void sendTestNotification() {
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0l))) {
            AuthenticationManager.getInstance().requestToken(DashBoard.this, "refresh_token");
            AuthenticationManager.getInstance().setCallback(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    Notification notification = new Notification(String.valueOf(1), String.valueOf(1));
                    NotificationTask notificationTask = new NotificationTask(DashBoard.this);
                    notificationTask.setShowProgress(false);
                    notificationTask.setShowErrorDialog(false);
                    notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notification);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            Notification notification = new Notification(String.valueOf(1), String.valueOf(1));
            NotificationTask notificationTask = new NotificationTask(DashBoard.this);
            notificationTask.setShowProgress(false);
            notificationTask.setShowErrorDialog(false);
            notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notification);
        }

    }

    /**
     * Reloads stored statistics rather than using the response directly, updates the drawer badge,
     * then animates each count whose stored value differs from the response. The animation runs
     * from 0 to the response value, e.g. stored pending 3 and response 5 counts 0 to 5 over 1.7 s;
     * equal values are left as shown. With nothing stored, only the drawer is updated.
     */
    public void updateDocumentStatistics(DocumentStatisticsResponse response) {
        documentStatistics = SessionPreferences.loadDocumentStatistics(DashBoard.this);

        // add/update badge count of new/un-viewed documents to navigation drawer.
        if (menuAdapter != null) {
            menuAdapter.setDocumentStatistics(documentStatistics);
        }
        if (documentStatistics == null) {
            return;
        }
        if (documentStatistics.getPending() != response.getPending()) {
            animateCount(1700l, documentStatistics.getPending() != response.getPending() ? response.getPending() : documentStatistics.getPending(), pendingCountView);
        }
        if (documentStatistics.getCompleted() != response.getCompleted()) {
            animateCount(1700l, documentStatistics.getCompleted() != response.getCompleted() ? response.getCompleted() : documentStatistics.getCompleted(), completedCountView);
        }
        if (documentStatistics.getDeclined() != response.getDeclined()) {
            animateCount(1700l, documentStatistics.getDeclined() != response.getDeclined() ? response.getDeclined() : documentStatistics.getDeclined(), declinedCountView);
        }
        if (documentStatistics.getShared() != response.getShared()) {
            animateCount(1700l, documentStatistics.getShared() != response.getShared() ? response.getShared() : documentStatistics.getShared(), inProgressCountView);
        }
    }

    /**
     * Tags crash reports with the user's email and name (errors ignored), shows the name when
     * present, saves the profile and refreshes widgets.
     */
    public void applyProfile(ProfileResponse profile) {

        try {
            FirebaseCrashlytics.getInstance().setUserId(profile.getGeneral().getUserEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("User Email", profile.getGeneral().getUserEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("User Name", profile.getGeneral().getUserName());
        } catch (Exception ex) {
            // failures while reporting are ignored.
        }

        // set user name
        if (profile.getGeneral().getUserName() != null) {
            userNameView.setText(profile.getGeneral().getUserName());
        }
        // save profile
        AppSettings2.saveUserProfile(profile, DashBoard.this);
        updateAppWidgets();

        // check if dashboard is opened by push notification action.
        if (FCMHandlerActivity.handlePackageNotification(getIntent(), this)) {
            return;
        }

        // load geo-ip.
        loadGeoIp();
    }

    /**
     * Creates the drawer adapter bound to the drawer layout, wires its clicks and loads branding
     * into it.
     */
    @Override
    public void initDrawerContent() {
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setupClickListeners();
        menuAdapter.loadBranding();
    }

    /**
     * Removes any fragment already held under the dialog's tag within the same transaction, adds
     * the transaction to the back stack and shows a new country-change dialog for the geo-IP
     * result.
     */
    public void showCountryChangeDialog(final GeoIPResponse geoIPResponse) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragment dialogFragment = GeoLocationUpdateDialog.newInstance(geoIPResponse);
        Fragment fragment = getFragmentManager().findFragmentByTag(dialogFragment.getClass().getCanonicalName());
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.addToBackStack(null);
        dialogFragment.show(ft, GeoLocationUpdateDialog.class.getCanonicalName());
    }

    /**
     * Requests fresh statistics with no progress or error dialog; an expired access token is
     * refreshed first, and refresh failure goes to handleUnauthorized.
     */
    public void loadDocumentStatistics() {
        // update badge count of new/un-viewed documents to navigation drawer.
        DocumentStatistics documentStatistics = new DocumentStatistics();
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0l))) {
            AuthenticationManager.getInstance().requestToken(DashBoard.this, "refresh_token");
            AuthenticationManager.getInstance().setCallback(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // Document statistics task.
                    DocumentStatisticsTask task = new DocumentStatisticsTask(DashBoard.this);
                    task.setShowProgress(false);
                    task.setShowErrorDialog(false);
                    task.execute(documentStatistics);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            // Document statistics task.
            DocumentStatisticsTask task = new DocumentStatisticsTask(DashBoard.this);
            task.setShowProgress(false);
            task.setShowErrorDialog(false);
            task.execute(documentStatistics);
        }
    }

    /**
     * Reloads stored branding into brandingResponse, then reapplies colours to the content,
     * drawer, status bar and toolbar and rebuilds the notification button and drawer toggle.
     */
    public void refreshDashboard() {
        brandingResponse = SessionPreferences.loadBranding(DashBoard.this);
        applyThemeColors();
        // reload drawer.
        menuAdapter.loadBranding();
        styleStatusBar();
        getToolbar().setTitleTextColor(getLevelFiveColor());
        getToolbar().setBackgroundColor(getDarkColor());
        setupNotificationBadge(getToolbar());
        setupDrawerToggle();

    }

    /**
     * Shows the country-change dialog only when the country check is on, system settings are
     * stored and allow changing country, the geo-IP country is known, and it differs from the
     * profile's locale country. The comparison ignores case, so "gb" and "GB" count as equal and
     * no dialog is shown.
     */
    public void checkCountryMismatch(GeoIPResponse geoIPResponse) {
        SystemSettingsResponse systemSettingsResponse = SessionPreferences.loadSystemSettings(DashBoard.this);
        /*
         * Check if the country check is enabled
         * and admin has allowed or not for country change.
         * if change: show country change dialog.
         */
        if (SessionPreferences.isCountryCheckEnabled()
                && systemSettingsResponse != null
                && systemSettingsResponse.isAllowChangingCountry()
                && geoIPResponse.getCountry() != null
                && !geoIPResponse.getCountry().equalsIgnoreCase(AppSettings2.getUserProfile(DashBoard.this).getLocale().getCountry())) {
            showCountryChangeDialog(geoIPResponse);
        }
    }

    /**
     * Shows stored statistics without a network call: updates the drawer, then animates all four
     * counts from 0; when nothing is stored only the drawer receives the null.
     */
    public void refreshCounts() {
        documentStatistics = SessionPreferences.loadDocumentStatistics(DashBoard.this);
        // add/update badge count of new/un-viewed documents to navigation drawer.
        if (menuAdapter != null) {
            menuAdapter.setDocumentStatistics(documentStatistics);
        }
        if (documentStatistics == null) {
            return;
        }
        animateCount(1700l, documentStatistics.getPending(), pendingCountView);
        animateCount(1700l, documentStatistics.getCompleted(), completedCountView);
        animateCount(1700l, documentStatistics.getDeclined(), declinedCountView);
        animateCount(1700l, documentStatistics.getShared(), inProgressCountView);
    }

    /**
     * Request 12 with RESULT_OK opens the full listing with the cached statistics but no localised
     * label; requests 17 and 18 rerun the geo-IP lookup whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    Intent packageListing = new Intent(this, PackageListing.class);
                    packageListing.putExtra("document_type", "all");
                    packageListing.putExtra("document_statistics", documentStatistics);
                    startActivity(packageListing);
                }
                break;
            case 17:
            case 18:
                loadGeoIp();
                break;
        }
    }

    /**
     * Back first closes an open workflow popup; only when none is showing does the default back
     * action run, after which the session is marked logged out.
     */
    @Override
    public void onBackPressed() {
        if (workflowPopup != null && workflowPopup.isShowing()) {
            workflowPopup.dismiss();
        } else {
            super.onBackPressed();
            // break all session.
            SessionPreferences.markLoggedOut();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes first because every later step looks up views in the dashboard
        // layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Initialize SDK.
        SdkUtils.createTempDirectory(this);

        // Mark user logged in.
        SessionPreferences.markLoggedIn();

        // Report server & user info.
        reportServerInfo();

        // Load enterprise branding.
        new EnterpriseBrandingTask(DashBoard.this).execute(new EnterpriseBranding());

        // set up navigation drawer.
        NavigationHelper.setup(this);
        // The drawer is prepared before onSetupLayout, whose logout branch and the later
        // setupClickListeners call use menuAdapter.
        initNavigationDrawer();

        // set toolbar title.
        final String toolbarTitle = getString(R.string.MAIN_MENU_DASHBOARD);
        setToolbarTitle(toolbarTitle.toUpperCase());
        // The notification button gets its click listener here, before the action dispatch below
        // may call performClick on it.
        setupNotificationBadge(getToolbar());
        // Assigns the count views before refreshCounts animates them and before the action
        // dispatch clicks pendingCountView.
        onSetupLayout();

        // request profile data
        loadProfile();

        com.google.firebase.FirebaseApp.initializeApp(this);

        // request push notification registration
        registerDeviceForPush();

        // show stored document statistics
        refreshCounts();

        // A stored action, e.g. from a widget or shortcut, routes straight to one dashboard
        // target; the string is compared ignoring case and unknown values do nothing.
        String action = (String) ObjectStash.getInstance().take("Action");
        if (action != null) {
            if (action.equalsIgnoreCase("ACTION_NEW_WORKFLOW")) {
                startWorkflow();
            } else if (action.equalsIgnoreCase("ACTION_PENDING")) {
                pendingCountView.performClick();
            } else if (action.equalsIgnoreCase("ACTION_AUTHORISATION_REQUESTS")) {
                // Clicks authorization requests only when onSetupLayout left that row visible, so
                // users without authorized signing are not sent there.
                if (findViewById(R.id.authorization_request_layout).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.authorization_request_layout).performClick();
                }
            } else if (action.equalsIgnoreCase("ACTION_NOTIFICATIONS")) {
                // open notification list
                getToolbar().findViewById(R.id.notification_count_layout).performClick();
            }
        }
        // add widget.
        addWidgetIfNeeded();
        // Drawer click listeners are wired again here, after all setup above has run.
        menuAdapter.setupClickListeners();
        loadSystemSettings();
    }

    @Override
    protected void onResume() {
        // Each resume reapplies branding and colours and reloads statistics, so changes made on
        // other screens appear on return.
        super.onResume();
        menuAdapter.loadBranding();
        applyThemeColors();
        sendTestNotification();
        loadDocumentStatistics();
        // From the second resume on, the name is read from the saved profile; the getGeneral call
        // assumes that a saved profile carries general details.
        if (!firstResume) {
            if (AppSettings2.getUserProfile(DashBoard.this) != null) {
                userNameView.setText(AppSettings2.getUserProfile(DashBoard.this).getGeneral().getUserName());
            }
        }
        firstResume = false;
        // Widgets are refreshed on each resume as well as after a profile is applied.
        updateAppWidgets();
    }

    @Override
    protected void onSetupLayout() {
        // Finds the count views and wires each dashboard row to its target screen.
        declinedCountView = findViewById(R.id.declined_count);
        inProgressCountView = findViewById(R.id.in_progress_count);
        completedCountView = findViewById(R.id.completed_count);
        RelativeLayout newWorkflowExpandable = findViewById(R.id.layout_expandable_view);
        newWorkflowExpandable.setOnClickListener(DashBoard.this::showWorkflowTypesPopup);
        userNameView = findViewById(R.id.user_name);
        findViewById(R.id.declined_layout).setOnClickListener(DashBoard.this::openDeclinedFromCount);
        findViewById(R.id.in_progress_layout).setOnClickListener(DashBoard.this::openInProgressFromCount);
        findViewById(R.id.completed_layout).setOnClickListener(DashBoard.this::openCompletedFromCount);
        findViewById(R.id.all_documents_icon).setOnClickListener(DashBoard.this::openAllFromIcon);
        ((LinearLayout) findViewById(R.id.declined_layout)).setOnClickListener(DashBoard.this::openDeclinedFromFilter);
        ((LinearLayout) findViewById(R.id.in_progress_layout)).setOnClickListener(DashBoard.this::openInProgressFromFilter);
        ((LinearLayout) findViewById(R.id.completed_layout)).setOnClickListener(DashBoard.this::openCompletedFromFilter);
        pendingCountView = findViewById(R.id.pending_count);
        pendingCountView.setOnClickListener(DashBoard.this::openPendingFromCount);
        findViewById(R.id.all_documents_layout).setOnClickListener(DashBoard.this::openAllFromLayout);
        findViewById(R.id.new_workflow_layout).setOnClickListener(DashBoard.this::startNewWorkflow);
        findViewById(R.id.authorization_request_layout).setOnClickListener(DashBoard.this::startAuthorizationRequest);
        // Missing role or account details log the user out through the drawer. Otherwise the
        // new-workflow row is removed from the layout (GONE) when not allowed, while the
        // authorization row is only hidden (INVISIBLE) and keeps its space.
        if (AppSettings2.getUserRole(this) != null && AppSettings2.getAccountDetails(this) != null) {
            if (!isNewWorkflowAllowed()) {
                findViewById(R.id.new_workflow_layout).setVisibility(View.GONE);
            }
            if (!AccountHelper.isAuthorizedSigning2(this)) {
                findViewById(R.id.authorization_request_layout).setVisibility(View.INVISIBLE);
            }
        } else {
            menuAdapter.logout();
        }

    }
}
