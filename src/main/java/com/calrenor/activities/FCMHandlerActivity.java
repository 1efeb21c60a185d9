package com.calrenor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calrenor.SessionPreferences;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.AccountManager;

public class FCMHandlerActivity extends BaseActivity {

    /**
     * @description This method first, checks if the user is logged in. If yes, it routes the user directly to
     * the {@link DashBoard}, unless the notification is an authorized remote signing one. If not, it routes
     * the user to the {@link Splash} page.
     *
     * @param context {@link Context}
     *
     * @return {@link Intent}, or null when no screen has to be opened
     */
    private Intent getLaunchIntent(Context context) {
        // Stays null only for a logged-in user with an "Authorized Remote Signing" notification
        // (matched ignoring case). The caller then loads account details instead of opening a
        // screen.
        Intent intent = null;
        if (SessionPreferences.isLoggedIn()) {
            // getExtras() is not null-checked here; routeNotification only calls this after
            // finding a package_id in the extras.
            if (getIntent() != null && getIntent().getExtras().getString("push_notification_type", "").equalsIgnoreCase("Authorized Remote Signing")) {
                Log.d("TAG", "getIntentRedirection: ");
            } else {
                intent = new Intent(context, DashBoard.class);
            }
        } else {
            intent = new Intent(context, Splash.class);
            androidx.core.app.ActivityCompat.finishAffinity(this);
        }

        // If the target activity is already in the task, the activities above it are removed
        // rather than stacked.
        if (intent != null)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns null when there are no extras or no "user_email" entry.
     */
    public static String getUserEmail(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().getString("user_email", null) != null) {
            return intent.getExtras().getString("user_email");
        } else {
            return null;
        }
    }

    /**
     * @description This method handles the package notification. If the user is logged in, it loads the
     * workflow details of the package id specified in the notification (or the account detail for an
     * authorized remote signing notification), else it routes the user to the {@link Splash} page.
     *
     * @param intent {@link Intent}
     * @param context {@link Activity}
     *
     * @return true if the intent carries a package id
     */
    public static boolean handlePackageNotification(Intent intent, Activity context) {

        if (intent.getExtras() != null)
            Log.d("push notification", "pakcage id:  " + intent.getExtras().getString("package_id", ""));
        // A present package_id key marks the notification as handled, even when empty. An empty id
        // returns true without loading anything.
        if (intent.getExtras() != null && intent.getExtras().getString("package_id", null) != null) {
            if (SessionPreferences.isLoggedIn()) {
                String packageId = intent.getExtras().getString("package_id", null);

                if (packageId == null || packageId.isEmpty())
                    return true;

                DocumentManager documentManager = new DocumentManager(context);
                if (intent.getExtras().getString("push_notification_type", "").equalsIgnoreCase("Authorized Remote Signing")) {
                    AccountManager.getInstance().
                            loadAccountDetail(context, response -> {
                                if (context instanceof BaseActivity)
                                    ((BaseActivity) context).handleUnauthorized(response);
                            });
                } else {
                    documentManager.loadWorkflowDetails(packageId);
                }
            } else {
                // Logged-out user: all notification extras go to Splash so they are still there
                // after login, and this activity is closed.
                Intent homeIntent = new Intent(context, Splash.class);
                homeIntent.putExtras(intent);
                context.startActivity(homeIntent);
                context.finish();
            }
            return true;
        }
        return false;
    }

    public void routeNotification(Intent intent) {
        if (intent.getExtras() != null)
            Log.d("push notification", "pakcage id:  " + intent.getExtras().getString("package_id", ""));
        if (intent.getExtras() != null && intent.getExtras().getString("package_id", null) != null) {
            Intent launchIntent = getLaunchIntent(this);

            if (launchIntent != null) {
                // Copies this activity's own extras, which match the argument when called from
                // onCreate.
                launchIntent.putExtras(getIntent());
                startActivity(launchIntent);
            } else
                AccountManager.getInstance().
                        loadAccountDetail(this, this::handleUnauthorized);

            // Only reached with a package_id. Without one, this activity stays open.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeNotification(getIntent());

    }
}
