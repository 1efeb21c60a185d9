/*
 * Fetches app notifications and gives them to the notification list screen. On success it also
 * updates the launcher badge count and, on the dashboard, the unread badge.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.NotificationList;
import com.calrenor.badge.NotificationBadge;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;

/**
 * Task to handle server call from this class
 *
 */
public class NotificationTask extends BaseTask<Notification, Void, NotificationResponse> {

    private final Activity hostActivity;

    public NotificationTask(Activity activity) {
        super(activity);
        hostActivity = activity;
        setTaskName("App Notification");
    }

    @Override
    protected NotificationResponse doInBackground(Notification... params) {
        return (NotificationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(NotificationResponse result) {
        super.onPostExecute(result);

        // The list screen receives the result before success is checked, so it is also called
        // after a failed call, when the result may be null.
        if (hostActivity instanceof NotificationList) {
            ((NotificationList) hostActivity).onNotificationsLoaded(result);
        }

        if (success) {
            if (result.getUnreadRecords() != null) {
                // The unread count arrives as a string and is parsed: "7" sets the badge to 7, and
                // a non-numeric value throws NumberFormatException.
                NotificationBadge.setBadgeCount(hostActivity, Integer.parseInt(result.getUnreadRecords()));
            }

            if (hostActivity instanceof DashBoard) {
                ((DashBoard) hostActivity).updateUnreadBadge(result);
            }
        }
    }

}
