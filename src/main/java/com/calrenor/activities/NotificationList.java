package com.calrenor.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.adapters.NotificationAdapter;
import com.calrenor.navigation.NavigationDrawer;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.calrenor.sdk.apis.v3.notifications.UpdateNotification;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.tasks.NotificationTask;
import com.calrenor.tasks.UpdateNotificationTask;

import java.util.ArrayList;

/**
 * The user's notifications, a page at a time, newest first. Unread ones are highlighted; "mark all
 * as read" marks them read on the server and clears the badge. A document notification opens its
 * package.
 */
public class NotificationList extends DrawerActivity {

    private static final int RECORDS_PER_PAGE = 20;

    private final ArrayList<NotificationResponse.Notification> notifications = new ArrayList<>();
    private NotificationAdapter adapter;
    private int page = 1;
    private int totalRecords;
    private boolean loading;

    public void onNotificationsLoaded(NotificationResponse response) {
        loading = false;
        if (response == null || response.getNotifications() == null) {
            page = Math.max(1, page - 1);
            findViewById(R.id.empty_view).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        if (page == 1) {
            notifications.clear();
        }
        notifications.addAll(response.getNotifications());
        totalRecords = response.getTotalRecords() == null ? notifications.size() : Integer.parseInt(response.getTotalRecords());
        menuAdapter.setUnreadNotification(response.getUnreadRecords());
        menuAdapter.updateNotificationBadge();
        adapter.notifyDataSetChanged();
        findViewById(R.id.empty_view).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initDrawerContent() {
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setupClickListeners();
        menuAdapter.loadBranding();
        menuAdapter.setDocumentStatistics((DocumentStatisticsResponse) getIntent().getSerializableExtra("document_statistics"));
    }

    private void loadNotifications(int pageNumber) {
        page = pageNumber;
        loading = true;
        whenAuthorized(() -> {
            NotificationTask task = new NotificationTask(this);
            task.setShowProgress(page == 1);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Notification(String.valueOf(page), String.valueOf(RECORDS_PER_PAGE)));
        });
    }

    private void markAllRead() {
        whenAuthorized(() -> {
            UpdateNotificationTask task = new UpdateNotificationTask(this);
            task.setShowProgress(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdateNotification());
        });
        adapter.markAllRead();
        adapter.notifyDataSetChanged();
        menuAdapter.setUnreadNotification("0");
        menuAdapter.updateNotificationBadge();
    }

    private void openNotification(int position) {
        NotificationResponse.Notification item = notifications.get(position);
        if ("Document".equalsIgnoreCase(item.getModule()) && !"Recalled".equalsIgnoreCase(item.getActivityLabel())
                && item.getDocumentId() != null) {
            DocumentManager documentManager = new DocumentManager(this);
            documentManager.applyBranding(SessionPreferences.loadBranding(this));
            documentManager.loadWorkflowDetails(item.getDocumentId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_mark_all_read) {
            markAllRead();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        initNavigationDrawer();
        setToolbarTitle(getString(R.string.MAIN_MENU_NOTIFICATIONS).toUpperCase());

        ListView listView = findViewById(R.id.notification_list);
        adapter = new NotificationAdapter(this, notifications);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openNotification(position));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && !loading && notifications.size() < totalRecords) {
                    loadNotifications(page + 1);
                }
            }
        });
        loadNotifications(1);
    }
}
