/*
 * Sends one UpdateNotification request, then clears the app's badge and cancels all notifications
 * it has posted.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.calrenor.badge.NotificationBadge;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.notifications.UpdateNotification;

public class UpdateNotificationTask extends BaseTask<UpdateNotification, Void, Response> {

    public UpdateNotificationTask(Activity activity) {
        super(activity);
        setTaskName("Update Notification");
    }

    @Override
    protected Response doInBackground(UpdateNotification... requests) {
        return requests[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        // The cleanup below runs whatever the outcome, because success is not checked, so a failed
        // or null response still clears the badge and the notifications.
        super.onPostExecute(response);
        NotificationBadge.clearBadge(activity);
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
