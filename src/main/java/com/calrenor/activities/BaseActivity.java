/*
 * Shared base for the app's screens. On create it loads stored branding, builds a checked-state
 * color list, makes a folder on external storage and colors the status bar; on resume it colors
 * the support action bar. The styling helpers draw on the level color getters, which start from a
 * resource color and switch to the branding hex when one parses, so branding must be loaded before
 * they return branded results. saveAuthTokens, the expiry-gated whenAuthorized wrapper and
 * handleUnauthorized's redirect to Login form the session path, while other helpers manage
 * launcher shortcuts, widget refreshes and fingerprint checks. Several helpers pass failures to
 * onError, which is empty here and may be overridden.
 */
package com.calrenor.activities;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.LocaleManager;
import com.calrenor.sdk.util.Logger;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.widgets.CalreNorAppWidget;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Read only in onResume; setupToolbar sets it true when asked, and nothing in this class
     * clears it.
     */
    private boolean showHomeUp = true;
    /**
     * Null until initColorStates runs during onCreate.
     */
    protected ColorStateList checkedColors;
    /**
     * Captured in onStart and compared in onRestart; it stays null if onStart skipped the capture,
     * and onRestart then does nothing.
     */
    private Locale currentLocale;
    /**
     * Loaded once in onCreate and may be null; each level color getter checks for null at every
     * step before reading it.
     */
    protected BrandingResponse brandingResponse;

    /**
     * Removes the dynamic shortcuts, then disables the four IDs that createAppShortcuts publishes
     * so pinned copies stop working too. Below API 25 nothing happens, and failures go to onError.
     */
    public void disableAppShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            try {
                shortcutManager.removeAllDynamicShortcuts();
                shortcutManager.disableShortcuts(Arrays.asList("pending", "remote_authorisation", "new_workflow", "notifications"));
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    /**
     * Stores tokens only for a non-null response with status 200; anything else leaves the saved
     * tokens untouched.
     */
    public void saveAuthTokens(AuthenticationResponse auth) {
        if (auth!= null && auth.getStatusCode() == HttpURLConnection.HTTP_OK) {
            AppSettings2.saveEncryptedString("access_token", auth.getAccessToken());
            Date expiry = new Date();
            // The expiry is saved as an absolute time in milliseconds, cut to 90 percent of the
            // server lifetime: expiresIn "3600" gives 3240 seconds, so now plus 3,240,000 ms goes
            // under expires_in, which whenAuthorized checks. A non-numeric expiresIn throws here,
            // after the access token is already saved.
            long expiryTime = (long) (Long.parseLong(auth.getExpiresIn()) * 0.9);
            expiry.setTime(expiry.getTime() + (expiryTime * 1000L));
            AppSettings2.saveLong("expires_in", expiry.getTime());
            AppSettings2.saveEncryptedString("refresh_token", auth.getRefreshToken());
        }

    }

    public void setShowHomeUp(boolean b) {
        showHomeUp = b;
    }

    /**
     * Called from onCreate after branding loads, so the status bar takes the branded level-one
     * color.
     */
    public void styleStatusBar() {
        final Window window = this.getWindow();


        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(getLevelOneColor());
    }


    protected void onDestroy() {
        super.onDestroy();
        Logger.log(this, "onDestroy");
    }

    /**
     * Receives exceptions caught by the color getters and the shortcut and fingerprint helpers;
     * since the body is empty, they are dropped unless a subclass overrides it.
     */
    protected void onError(Exception e) {

    }

    protected void onInitViews() {

    }

    protected void onPause() {
        super.onPause();

        Logger.log(this, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Locales are compared by string form, ignoring case, so en_GB and en_gb count as equal.
        // Recreation happens only when onStart captured a locale and LocaleManager reports no
        // pending change; recreate() rebuilds the activity so its resources load in the new
        // locale.
        Locale restartLocale = AppSettings2.getLocale(this);
        if (currentLocale != null && !restartLocale.toString().equalsIgnoreCase(currentLocale.toString())) {
            if (!LocaleManager.getInstance().isLocaleChanged()) {
                currentLocale = restartLocale;
                recreate();
            }
        }
    }

    protected void onResume() {
        super.onResume();

        Logger.log(this, "onResume");

        // Nothing runs when getSupportActionBar() is null. The calls inside the showHomeUp block depend on the flag,
        // which defaults to true and is set false by DrawerActivity.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowHomeEnabled(false);
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getLevelOneColor()));
            if (showHomeUp) {
                this.getSupportActionBar().setHomeButtonEnabled(true);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped while LocaleManager flags a change, which leaves the previous value, or null, in
        // place.
        if (!LocaleManager.getInstance().isLocaleChanged()) {
            currentLocale = getResources().getConfiguration().locale;
        }
    }

    protected void onSetupLayout() {

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //region SETUP TOOLBAR
    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showToast, but public so other classes can call it.
     */
    public void showToastText(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends an explicit update broadcast to the widget provider, carrying every widget ID it
     * currently has, so each placed widget redraws; with none placed, the array is empty.
     */
    public void updateAppWidgets() {
        Intent intent = new Intent(this, CalreNorAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), CalreNorAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * Publishes four launcher shortcuts that all open ShortcutAndWidgetHandlerActivity and differ
     * only in intent action; their IDs must match the ones in disableAppShortcuts. Nothing happens
     * below API 25.
     */
    public void createAppShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            Intent pendingIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            pendingIntent.setAction("ACTION_PENDING");
            ShortcutInfo pending = new ShortcutInfo.Builder(this, "pending")
                    .setShortLabel(getString(R.string.DASHBOARD_BUTTON_TEXT_PENDING))
                    .setLongLabel(getString(R.string.DASHBOARD_BUTTON_TEXT_PENDING))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_pending))
                    .setIntent(pendingIntent)
                    .build();

            Intent remoteIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            remoteIntent.setAction("ACTION_AUTHORISATION_REQUESTS");
            ShortcutInfo remote = new ShortcutInfo.Builder(this, "remote_authorisation")
                    .setShortLabel(getString(R.string.MENU_AUTHORISATION_REQUESTS))
                    .setLongLabel(getString(R.string.MENU_AUTHORISATION_REQUESTS))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_remote_auth))
                    .setIntent(remoteIntent)
                    .build();

            Intent newWorkflowIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            newWorkflowIntent.setAction("ACTION_NEW_WORKFLOW");
            ShortcutInfo newWorkflow = new ShortcutInfo.Builder(this, "new_workflow")
                    .setShortLabel(getString(R.string.MENU_NEW_WORKFLOW))
                    .setLongLabel(getString(R.string.MENU_NEW_WORKFLOW))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_new_workflow))
                    .setIntent(newWorkflowIntent)
                    .build();

            Intent notificationsIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            notificationsIntent.setAction("ACTION_NOTIFICATIONS");
            ShortcutInfo notifications = new ShortcutInfo.Builder(this, "notifications")
                    .setShortLabel(getString(R.string.MAIN_MENU_NOTIFICATIONS))
                    .setLongLabel(getString(R.string.MAIN_MENU_NOTIFICATIONS))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_notifications))
                    .setIntent(notificationsIntent)
                    .build();

            // Replaces the whole dynamic set; remote_authorisation is published with the others
            // and only then disabled for accounts without signing rights.
            shortcutManager.setDynamicShortcuts(Arrays.asList(notifications, newWorkflow, remote, pending));

            if (!AccountHelper.isAuthorizedSigning2(this)) {
                shortcutManager.disableShortcuts(Collections.singletonList("remote_authorisation"));
            }
        }
    }

    /**
     * Needs a tool_bar view in the current layout. Passing false for showHomeUp keeps the flag's
     * current value instead of clearing it. Styling runs after setSupportActionBar because
     * styleToolbar reads the support action bar.
     */
    Toolbar setupToolbar(String title, boolean showHomeUp, boolean styleToolbar) {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(title);
        if (showHomeUp) {
            setShowHomeUp(true);
        }
        this.setSupportActionBar(toolbar);
        if (styleToolbar) {
            styleToolbar(toolbar);
        }
        return toolbar;
    }

    //endregion

    //region STYLE DIALOG
    void styleDialog(AlertDialog dialog, String customTitle) {
        // getButton returns the buttons only once the dialog has been created, so call this after
        // show(). All three buttons are dereferenced, and customTitle must be non-null.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        okButton.setTextColor(getLevelFiveColor());
        okButton.setBackgroundColor(getLevelOneColor());
        cancelButton.setTextColor(getDarkColor());
        cancelButton.setBackgroundColor(getLightColor());

        // Weight 1 with zero width makes OK and Cancel split the row evenly, while the neutral
        // button gets weight 0 and zero width so it takes no space. The margins of 40 are raw
        // pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) okButton.getLayoutParams();
        params.weight = 1.0f;
        params.width = 0;
        params.gravity = Gravity.END;
        params.bottomMargin = 40;

        params = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        params.weight = 1.0f;
        params.width = 0;
        params.gravity = Gravity.START;
        params.rightMargin = 40;
        params.bottomMargin = 40;

        params = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
        params.weight = 0;
        params.width = 0;

        // An empty title keeps the dialog's own title; otherwise the title is upper-cased and
        // colored level one.
        if (!customTitle.isEmpty()) {
            SpannableString title = new SpannableString(customTitle.toUpperCase());
            title.setSpan(new ForegroundColorSpan(getLevelOneColor()), 0, title.length(), 0);
            dialog.setTitle(title);
        }
    }
    //endregion

    public void initColorStates() {
        // ColorStateList uses the first state set that matches, and the empty set matches
        // anything, so it must stay last. A checked item gets level two, while disabled and all
        // other states share the disabled-field color.
        int[][] checkedStates = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{ } //enabled
        };

        checkedColors = new ColorStateList(
                checkedStates,
                new int[]{
                        getLevelTwoColor(),
                        ContextCompat.getColor(BaseActivity.this, R.color.color_disabled_field),
                        ContextCompat.getColor(BaseActivity.this, R.color.color_disabled_field)
                }
        );
    }

    /**
     * A null item is ignored, and any exception is swallowed, which can leave the item untinted or
     * only partly tinted.
     */
    public void tintMenuItem(final MenuItem item) {
        try {
            int swatch = this.getLevelFiveColor();
            if (item != null) {
                if (item.getIcon() != null) {
                    Drawable d = item.getIcon();
                    d.setColorFilter(swatch, PorterDuff.Mode.SRC_ATOP);
                    item.setIcon(d);
                }
                if (item.getTitle() != null) {
                    String title = item.getTitle().toString();
                    SpannableString spannableString = new SpannableString(title);
                    spannableString.setSpan(new ForegroundColorSpan(swatch), 0, spannableString.length(), 0);
                    item.setTitle(spannableString);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Depends on the SearchView's internal layout: its first child must be a LinearLayout whose
     * second child is an ImageView. If the layout differs, the cast or lookup throws and the view
     * stays untinted.
     */
    protected void tintSearchView(SearchView searchView) {
        if (searchView != null) {
            try {
                LinearLayout linearLayoutSearchView = (LinearLayout) searchView.getChildAt(0);


                ImageView searchMag = (ImageView) linearLayoutSearchView.getChildAt(1);
                searchMag.setColorFilter(this.getLevelFiveColor());
            } catch (Exception exp) {

            }
        }
    }

    /**
     * requireNonNull throws if getSupportActionBar() returns null, so call this only after setSupportActionBar.
     */
    public void styleToolbar(final Toolbar toolbar) {
        toolbar.setTitleTextColor(this.getLevelFiveColor());

        // The back arrow is tinted level two, while the title uses level five.
        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24px);
        if (backArrow != null) {
            backArrow.setColorFilter(
                    this.getLevelTwoColor(),
                    PorterDuff.Mode.SRC_ATOP
            );
        }

        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab).setHomeAsUpIndicator(backArrow);
    }

    /**
     * Each level getter works the same way: it starts from the bundled resource color and uses the
     * branding value when present and non-empty. Color.parseColor turns "#1A73E8" into 0xFF1A73E8;
     * an unparsable value throws, goes to onError, and the resource color is returned.
     */
    public int getLevelEightColor() {
        int result = ContextCompat.getColor(this, R.color.level_eight);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelEight() != null &&
                    !brandingResponse.getColors().getLevelEight().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelEight());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    public int getLevelElevenColor() {
        int result = ContextCompat.getColor(this, R.color.level_eleven);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelEleven() != null &&
                    !brandingResponse.getColors().getLevelEleven().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelEleven());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    /**
     * Level five colors toolbar titles, menu icons and titles, the search view icon and the dialog
     * OK text.
     */
    public int getLevelFiveColor() {
           int result = ContextCompat.getColor(this, R.color.level_five);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelFive() != null &&
                    !brandingResponse.getColors().getLevelFive().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelFive());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    /**
     * Level one colors the status bar, the action bar background, the dialog OK background and
     * dialog titles.
     */
    public int getLevelOneColor() {
        int result = ContextCompat.getColor(this, R.color.level_one);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelOne() != null &&
                    !brandingResponse.getColors().getLevelOne().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelOne());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    public int getLevelSevenColor() {
        int result = ContextCompat.getColor(this, R.color.level_seven);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelSeven() != null &&
                    !brandingResponse.getColors().getLevelSeven().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelSeven());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    public int getLevelSixColor() {
        int result = ContextCompat.getColor(this, R.color.level_six);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelSix() != null &&
                    !brandingResponse.getColors().getLevelSix().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelSix());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    public int getLevelTenColor() {
        int result = ContextCompat.getColor(this, R.color.level_ten);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelTen() != null &&
                    !brandingResponse.getColors().getLevelTen().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelTen());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    public int getLevelThreeColor() {
        int result = ContextCompat.getColor(this, R.color.level_three);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelThree() != null &&
                    !brandingResponse.getColors().getLevelThree().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelThree());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Applies the fade animations to the transition into this activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Logger.log(this, "onCreate");

        // Must come before initColorStates and styleStatusBar, which both read level colors and
        // would otherwise get only resource defaults.
        brandingResponse = SessionPreferences.loadBranding(BaseActivity.this);

        initColorStates();

        // mkdir creates only this single folder and returns false if it exists or cannot be made;
        // the result is only logged.
        File directory = new File(Environment.getExternalStorageDirectory(), "CalreNor");
        if (!directory.exists()) {

            boolean created = directory.mkdir();

            if (created)
                Log.d("TAG", "onCreate: ");
        }

        styleStatusBar();
    }

    /**
     * Only items already in the menu when this runs are tinted. mutate() gives each icon its own
     * drawable state, so the filter does not spread to other users of the same resource. Returning
     * true shows the menu.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(this.getLevelFiveColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }

    /**
     * Fixed, unbranded colors, used for the dialog Cancel button.
     */
    public int getDarkColor() {
        return Color.parseColor("#232323");
    }

    public int getLightColor() {
        return Color.parseColor("#f0f0f0");
    }

    /**
     * Level two colors the checked state, the back arrow and, in DrawerActivity, the drawer toggle
     * arrow.
     */
    public int getLevelTwoColor() {

        int result = ContextCompat.getColor(this, R.color.level_two);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelTwo() != null &&
                    !brandingResponse.getColors().getLevelTwo().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelTwo());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    public int getLevelTwelveColor() {
        int result = ContextCompat.getColor(this, R.color.level_twelve);

        try {
            if (brandingResponse != null &&
                    brandingResponse.getColors() != null &&
                    brandingResponse.getColors().getLevelTwelve() != null &&
                    !brandingResponse.getColors().getLevelTwelve().isEmpty()) {
                result = Color.parseColor(brandingResponse.getColors().getLevelTwelve());
            }
        } catch (Exception e) {
            onError(e);
        }

        return result;
    }

    /**
     * Returns the branding string unparsed, and falls back to the literal #000000 rather than the
     * level_one resource that getLevelOneColor uses.
     */
    public String getLevelOneHex() {
        String result = "#000000";

        if (brandingResponse != null &&
                brandingResponse.getColors() != null &&
                brandingResponse.getColors().getLevelOne() != null &&
                !brandingResponse.getColors().getLevelOne().isEmpty()) {
            result = brandingResponse.getColors().getLevelOne();
        }

        return result;
    }

    /** Runs the call now, or after refreshing the login when the access token has expired. */
    protected void whenAuthorized(Runnable call) {
        // expires_in holds the absolute time written by saveAuthTokens, with 0 passed when nothing
        // is saved. If the refresh fails, the call never runs and handleUnauthorized decides
        // whether to go to login.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    call.run();
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            call.run();
        }
    }

    /**
     * Acts only on a 401: finishAffinity closes this activity and those below it in the task, then
     * Login starts with refresh_token_expired set. Null and all other statuses are ignored.
     */
    public void handleUnauthorized(com.calrenor.sdk.apis.Response response) {
        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            androidx.core.app.ActivityCompat.finishAffinity(this);
            Intent fallbackLaunch = new Intent(BaseActivity.this, Login.class);
            fallbackLaunch.putExtra("refresh_token_expired", true);
            startActivity(fallbackLaunch);
        }
    }

    /**
     * Up navigation just finishes this activity rather than starting a parent.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks for hardware only, not for enrolled fingerprints. Below API 23, or when the lookup
     * throws, the result is false.
     */
    public boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            try {
                return fingerprintManager.isHardwareDetected();
            } catch (Exception e) {
                onError(e);
            }
        }

        return false;
    }

    /**
     * Same check on a manager supplied by the caller; a null manager throws inside the try and
     * yields false.
     */
    public boolean isHardwareDetected(FingerprintManager fingerprintManger) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return fingerprintManger.isHardwareDetected();
            } catch (Exception e) {
                onError(e);
            }
        }
        return false;
    }

    /**
     * Enrolment check to pair with isHardwareDetected; it returns false below API 23 or on any
     * exception.
     */
    public boolean hasEnrolledFingerprints(FingerprintManager fingerprintManger) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return fingerprintManger.hasEnrolledFingerprints();
            } catch (Exception e) {
                onError(e);
            }
        }
        return false;
    }
}
