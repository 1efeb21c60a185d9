package com.calrenor.badge;

import android.content.Context;
import android.content.Intent;

/**
 * The count of unread notifications on the app's launcher icon. The count is kept in the
 * preferences and handed to the launcher with the badge broadcast that launchers listen for.
 */
public final class NotificationBadge {

    private NotificationBadge() {
    }

    public static void setBadgeCount(Context context, int count) {
        context.getSharedPreferences("CalreNor", 0).edit().putInt("badge_count", count).apply();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    public static int getBadgeCount(Context context) {
        return context.getSharedPreferences("CalreNor", 0).getInt("badge_count", 0);
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }
}
