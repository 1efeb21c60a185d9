/*
 * Home-screen widget provider that shows the pending-item count, a new-workflow shortcut and, for
 * accounts authorized for remote signing, a remote-signing request count. For each widget id,
 * updateWidget picks the layout from the account's signing setting, wires click intents to
 * ShortcutAndWidgetHandlerActivity, chooses the logged-in or login-prompt panel from the stored
 * access token, and pushes the views at once. When a network is present it then starts
 * asynchronous tasks that fill in the counts, first refreshing expired tokens. The same
 * RemoteViews object is handed to those tasks and callbacks, which push it again on completion.
 * Colors come from stored branding, falling back to a resource color.
 */
package com.calrenor.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.AppContext;
import app.AppState;
import app.keystore.AuthManager;
import app.utils.DeviceUtils;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.GetSigningRequest;
import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.activities.ShortcutAndWidgetHandlerActivity;
import com.calrenor.tasks.DocumentStatisticsWidgetTask;
import com.calrenor.tasks.RasCountWidgetTask;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

/**
 * Implementation of App Widget functionality.
 */

public class CalreNorAppWidget extends AppWidgetProvider {

    /**
     * Returns false on any failure, including a null connectivity manager, since the dereference
     * happens inside the try.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkConnected = false;

        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            isNetworkConnected = false;
        }
        return isNetworkConnected;
    }

    /**
     * Order matters: static content is pushed first, then network work fills counts later using
     * the same RemoteViews instance.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {

        // Read once and reused for every tinted text and the icon in this update.
        int colorPrimary = getLevelOneColor(context);

        PendingIntent pendingIntent = null;
        PendingIntent pendingIntentNWF = null;
        PendingIntent pendingIntentPendingItems = null;
        PendingIntent pendingIntentRASRequests = null;

        Intent intent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        // This intent has no action; it backs the title bar and the login prompt.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // ACTIONS
        intent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("ACTION_NEW_WORKFLOW");
        // All four pending intents share request code 0, but their actions differ, so Android
        // keeps them as distinct pending intents.
        pendingIntentNWF = PendingIntent.getActivity(context, 0, intent, 0);


        intent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("ACTION_PENDING");
        pendingIntentPendingItems = PendingIntent.getActivity(context, 0, intent, 0);


        intent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("ACTION_AUTHORISATION_REQUESTS");
        pendingIntentRASRequests = PendingIntent.getActivity(context, 0, intent, 0);


        // Defaults to the layout that includes the remote-signing section; the check below swaps
        // in the layout without it.
        int widgetId = R.layout.signing_hub_app_widget;

        // app not authorized for ras
        if (!isRasAuthorized(context))
            widgetId = R.layout.signing_hub_app_widget_wo_ras;


        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetId);

        views.setOnClickPendingIntent(R.id.layout_pending_items, pendingIntentPendingItems);
        views.setOnClickPendingIntent(R.id.layout_nwf, pendingIntentNWF);
        views.setOnClickPendingIntent(R.id.title_bar, pendingIntent);
        // Tapping the login prompt opens the same handler as the title bar.
        views.setOnClickPendingIntent(R.id.layout_user_not_logged_in, pendingIntent);
        views.setTextColor(R.id.tv_pending_count, colorPrimary);
        views.setTextColor(R.id.tv_pending_title, colorPrimary);
        // The tinted drawable is rendered to a bitmap because setImageViewBitmap is the call used
        // to place it in the remote layout.
        views.setImageViewBitmap(R.id.iv_new_workflow, createDrawableBitmap(context, R.drawable.app_shortcut_new_workflow, colorPrimary));
        views.setTextColor(R.id.new_workflow_title, colorPrimary);

        // RAS if authorized then only add ras virsions
        if (isRasAuthorized(context)) {
            views.setOnClickPendingIntent(R.id.layout_pending_ras_requests, pendingIntentRASRequests);
            views.setTextColor(R.id.tv_ras_requests, colorPrimary);
            views.setTextColor(R.id.tv_count_ras, colorPrimary);

        }


        // The empty default means a missing token falls into the logged-out branch.
        String accessToken = AppSettings2.getDecryptedString("access_token", "");
        if (accessToken != null && !accessToken.isEmpty()) {
            views.setViewVisibility(R.id.layout_user_logged_in, View.VISIBLE);
            views.setViewVisibility(R.id.layout_user_not_logged_in, View.GONE);
        } else {
            views.setViewVisibility(R.id.layout_user_logged_in, View.GONE);
            views.setViewVisibility(R.id.layout_user_not_logged_in, View.VISIBLE);
            views.setTextViewText(R.id.tv_touch_to_login, context.getString(R.string.MSG_TAP_HERE_TO_LOGIN));
            views.setTextColor(R.id.tv_touch_to_login, context.getResources().getColor(R.color.color_blue));
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Offline, the logged-in panel is hidden even when a token exists, and the prompt text
        // becomes the connection error in the brand color before a second push.
        if (isNetworkAvailable(context)) {
            loadStatistics(context, appWidgetId, appWidgetManager, views);
            if (isRasAuthorized(context)) {
                loadRasSigningCount(context, appWidgetId, appWidgetManager, views);
            }
        } else {
            views.setViewVisibility(R.id.layout_user_logged_in, View.GONE);
            views.setViewVisibility(R.id.layout_user_not_logged_in, View.VISIBLE);
            views.setTextViewText(R.id.tv_touch_to_login, context.getString(R.string.COMMON_ERROR_INTERNET_CONNECTION));
            views.setTextColor(R.id.tv_touch_to_login, getLevelOneColor(context));

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

    /**
     * Uses the stored expiry to decide whether to refresh the token before starting the statistics
     * task.
     */
    private static void loadStatistics(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager,
                                       final RemoteViews views) {

        long expiresAt = AppSettings2.getLong("expires_in", 0L);

        // With no stored expiry the default 0 is passed, and the refresh path is taken only if
        // isExpired treats that as expired.
        if (SdkUtils.isExpired(expiresAt)) {

            // A refresh failure shows "0" as the pending count instead of leaving the previous
            // value.
            AuthenticationManager.getInstance().requestToken(context, "refresh_token");
            AuthenticationManager.getInstance().setAuthenticationCallback(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    new DocumentStatisticsWidgetTask(appWidgetId, appWidgetManager, views).execute(new DocumentStatistics());
                }

                @Override
                public void onFailure(AuthenticationResponse errorResponse) {
                    views.setTextViewText(R.id.tv_pending_count, "0");
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });


        } else {
            new DocumentStatisticsWidgetTask(appWidgetId, appWidgetManager, views).execute(new DocumentStatistics());
        }
    }

    /**
     * Runs only when the user profile, its general section and the account details are all
     * present; otherwise nothing is pushed and the count keeps what the layout already shows.
     */
    private static void loadRasSigningCount(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager,
                                            final RemoteViews views) {

        // Initialized before any credential or token work below.
        AppContext.initialize(context);

        if (AppSettings2.getUserProfile(context) != null) {
            if (AppSettings2.getUserProfile(context).getGeneral() != null) {

                if (AppSettings2.getAccountDetails(context) != null) {

                    String username = AppSettings2.getUserProfile(context).getGeneral().getRaUserID();
                    String rasBaseUrl = AppSettings2.getAccountDetails(context).getServicePlan().getRAS().getUrl();
                    // The suffix is appended with no separator, so the stored base URL must end
                    // with a slash for the path to join correctly.
                    rasBaseUrl += "adss/service/ras";
                    String rasClientId = AppSettings2.getAccountDetails(context).getServicePlan().getRAS().getClientID();
                    String rasClientSecret = AppSettings2.getAccountDetails(context).getServicePlan().getRAS().getClientSecret();


                    // Blank user id, client id or secret values are skipped rather than stored.
                    if (username != null && !username.isEmpty())
                        ((AppState) null).setRaUserId(username.trim());

                    if (rasClientId != null && !rasClientId.isEmpty())
                        ((AppState) null).setClientId(rasClientId.trim());

                    if (rasClientSecret != null && !rasClientSecret.isEmpty())
                        ((AppState) null).setClientSecret(rasClientSecret.trim());

                    ((AppState) null).setBaseUrl(rasBaseUrl.trim());

                    // Without credentials no request is made and the count is shown as "0".
                    if (((AppState) null).hasCredentials()) {

                        if (DeviceUtils.isExpired(((AppState) null).getExpiresAt())) {

                            ((AuthManager) null).getInstance().requestToken(context, "refresh_token");
                            ((AuthManager) null).getInstance().setAuthListener(new AuthManager.AuthListener() {
                                @Override
                                public void onSuccess(Response errorResponse) {

                                    // Only an AuthenticationResponse with status 200 starts the
                                    // count task; any other success result changes nothing on the
                                    // widget.
                                    if (errorResponse instanceof AuthenticationResponse) {

                                        AuthenticationResponse authenticationResponse
                                                = (AuthenticationResponse) errorResponse;

                                        if (authenticationResponse.getStatusCode() == 200) {
                                            ((AppState) null).setAuthentication(authenticationResponse);
                                            new RasCountWidgetTask(appWidgetId, appWidgetManager, views).execute(new GetSigningRequest());

                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Response errorResponse) {
                                    // A failed refresh shows "0" as the remote-signing count and
                                    // pushes the views.
                                    views.setTextViewText(R.id.tv_count_ras, "0");
                                    appWidgetManager.updateAppWidget(appWidgetId, views);
                                }
                            }, null);


                        } else {
                            // A still-valid token goes straight to the count task.
                            new RasCountWidgetTask(appWidgetId, appWidgetManager, views).execute(new GetSigningRequest());

                        }
                    } else {
                        views.setTextViewText(R.id.tv_count_ras, "0");
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                }
            }
        }

    }

    /**
     * The system, or the broadcast from the messaging service, supplies every placed widget id;
     * each one is rebuilt independently.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // loop for all widget that are used
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Sizes the bitmap from the drawable's intrinsic size, e.g. a 24 by 24 drawable gives a 24 by
     * 24 ARGB_8888 bitmap of 4 bytes per pixel; a drawable with no intrinsic size reports -1 and
     * createBitmap then throws.
     */
    public static Bitmap createDrawableBitmap(Context context, int resId, int levelOneColor) {

        Drawable frameDrawable = SdkUtils.getTintedDrawable(context, resId, levelOneColor);
        Bitmap bitmap = Bitmap.createBitmap(frameDrawable.getIntrinsicWidth(), frameDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds span the whole canvas so the drawable fills the bitmap.
        frameDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        frameDrawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the branding level-one color when one is stored and parses, else the level_one
     * resource color.
     */
    public static int getLevelOneColor(Context context) {

        BrandingResponse brandingResponse = SessionPreferences.loadBranding(context);

        int levelOneColor = ContextCompat.getColor(context, R.color.level_one);
        try {
            // retrieve user branding color, if its null retrieve from default
            if (brandingResponse != null) {

                if (brandingResponse.getColors() != null
                        && brandingResponse.getColors().getLevelOne() != null
                        && !brandingResponse.getColors().getLevelOne().isEmpty()) {
                    // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB"; a string it
                    // cannot parse throws, the catch swallows it, and the resource color stays.
                    levelOneColor = Color.parseColor(brandingResponse.getColors().getLevelOne());
                }
            }

        } catch (Exception ignorable) {
        }

        return levelOneColor;
    }

    /**
     * No cleanup when the last widget is removed.
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * No setup when the first widget is added; all work happens in onUpdate.
     */
    @Override
    public void onEnabled(Context context) {
    }


    /**
     * False when no account details are stored; otherwise the service plan's authorized-signing
     * setting decides both layout and whether remote-signing counts are loaded.
     */
    private static boolean isRasAuthorized(Context context) {

        GetAccountDetailResponse accountDetails = AppSettings2.getAccountDetails(context);

        if (accountDetails != null)
            return accountDetails.getServicePlan().getSettings().isAuthorizedSigning();
        else
            return false;
    }
}
