/*
 * Receives Firebase Cloud Messaging messages, turns the data payload into a system notification,
 * and then asks the home-screen widget to refresh. onMessageReceived reads six string keys from
 * the data map and passes them to showNotification. showNotification updates the launcher badge,
 * builds a tap intent for FCMHandlerActivity and a group-summary notification that opens
 * NotificationList, and posts both on one high-importance channel. Posting is skipped for
 * remote-signing notifications about a package the user is already working on, judged by
 * DocumentState.changed and a stored package id. Every message, whatever its payload, ends with a
 * widget update broadcast.
 */
package com.calrenor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sh80.R;
import com.calrenor.activities.FCMHandlerActivity;
import com.calrenor.activities.NotificationList;
import com.calrenor.badge.NotificationBadge;
import com.calrenor.sdk.CalreNorSDK;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.util.Logger;
import com.calrenor.widgets.CalreNorAppWidget;

import java.util.Date;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Any argument may be null because each comes straight from the data map; only badgeCount is
     * checked before use.
     */
    private void showNotification(String documentPackageId, String title, String body,
                                  String userEmail, String badgeCount, String notificationType) {

        // A non-numeric badgeCount makes parseInt throw, which leaves the method before any
        // notification is built or posted.
        if ((badgeCount != null) && !badgeCount.isEmpty())
            NotificationBadge.setBadgeCount(AppFirebaseMessagingService.this, Integer.parseInt(badgeCount));

        // The package id, email and type ride along as extras so FCMHandlerActivity knows what was
        // tapped.
        Intent intent = new Intent(this, FCMHandlerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("package_id", documentPackageId);
        intent.putExtra("user_email", userEmail);
        intent.putExtra("push_notification_type", notificationType);

        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the request code is always
        // a non-negative int that changes from one message to the next.
        int urlCode = (int) (System.currentTimeMillis() & 0xfffffff);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a tap delivers
        // the newest package id instead of a stale one.
        PendingIntent pendingIntentMainOnIntent = PendingIntent
                .getActivity(this, urlCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        /**
         *  Named title for V6 and below, for other versions the received title
         */
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            // Reassigned before either builder is created, so both the individual and the summary
            // notification show this title.
            title = "CalreNor";
        }


        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id here must match the channel created below for API 26 and later, or the
        // notification has no channel to post to.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "notification_group_sh_01")
                        .setSmallIcon(R.drawable.ic_push_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setGroup("com.calrenor.KEY_GROUP")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentIntent(pendingIntentMainOnIntent);


        /**
         * WORKAROUND TO BIND
         * Create another notification one notification key is needed
         */
        intent = new Intent(this, NotificationList.class);
        // Same request code as above, but the target activity differs, so this is a separate
        // pending intent rather than an update of the first one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntentMainOnIntent = PendingIntent
                .getActivity(this, urlCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Marked as the group summary for the shared group key; it opens NotificationList rather
        // than a single package.
        NotificationCompat.Builder notificationDummyBuilder =
                new NotificationCompat.Builder(this, "notification_group_sh_01")
                        .setSmallIcon(R.drawable.ic_push_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setGroup("com.calrenor.KEY_GROUP")
                        .setAutoCancel(true)
                        .setGroupSummary(true)
                        .setContentIntent(pendingIntentMainOnIntent)
                        .setSound(notificationSound);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every message without piling up channels.
            NotificationChannel notificationChannel = new NotificationChannel("notification_group_sh_01", "Signing Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Defaults to null when no package is stored, which makes the id comparison false.
        String storePackageSigningViewer = AppSettings2.getString("package_id_signing_viewer", null);
        // Example: stored id "abc" and incoming "ABC" match because the comparison ignores case;
        // DocumentState.changed alone also makes this true.
        boolean condition1 = DocumentState.changed || (storePackageSigningViewer != null && storePackageSigningViewer.equalsIgnoreCase(documentPackageId));

        // if app is in ras or signing and recieving same package notification of @condition "notificationType" then we will not show
        // does not apply for other notifications
        if (!"Authorized Remote Signing".equalsIgnoreCase(notificationType) || !condition1) {
            // The id comes from the current time modulo Integer.MAX_VALUE, so each message gets
            // its own id and does not replace an earlier notification.
            notificationManager.notify((int) (new Date().getTime() % Integer.MAX_VALUE), notificationBuilder.build());

            /**
             * WORKAROUND.
             * In case of grouped notification, at >= api24
             * We need a single independent dummy notification
             * */
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // The fixed id means each new summary replaces the previous one instead of
                // stacking.
                notificationManager.notify(100001, notificationDummyBuilder.build());
            }

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.log(CalreNorSDK.getAppContext(), "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.log(CalreNorSDK.getAppContext(), "Message data payload: " + remoteMessage.getData());

            // A missing key yields null, which is passed on unchanged to showNotification.
            String documentPackageId = remoteMessage.getData().get("documentPackageId");
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            String email = remoteMessage.getData().get("userEmail");
            String badgeCount = remoteMessage.getData().get("badgeCount");
            String notificationType = remoteMessage.getData().get("notificationType");
            showNotification(documentPackageId, title, body, email, badgeCount, notificationType);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.log(CalreNorSDK.getAppContext(), "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Runs for every message, including ones with neither payload.
        updateWidget();
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE directly to CalreNorAppWidget with every id it currently has,
     * which drives its onUpdate loop over each of them.
     */
    public void updateWidget() {
        Intent intent = new Intent(this, CalreNorAppWidget.class);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Use an array and EXTRA_APPWIDGET_IDS instead of AppWidgetManager.EXTRA_APPWIDGET_ID,
        // since it seems the onUpdate() is only fired on that:
        int ids[] = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), CalreNorAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }
}
