/*
 * Base activity that the screens extend: it themes toolbars, menu icons, the status bar and
 * buttons with colors read from DocumentManager, shows one toast at a time, and finishes with a
 * result on a 401 response. The lifecycle callbacks share state: onCreate builds buttonTintList,
 * onResume restyles the action bar, onPause, onStop and onDestroy cancel the last toast, and
 * onStart and onRestart compare locales so a screen stopped across a language change is rebuilt.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.LocaleManager;
import com.calrenor.sdk.util.Logger;
import com.calrenor.sdk.util.SdkUtils;

import java.util.Locale;

public abstract class AuthenticatedActivity extends AppCompatActivity {
  /**
   * Latest toast from showToast, kept so the next call and the pause, stop and destroy callbacks
   * can cancel it.
   */
  private Toast toast = null;

  /**
   * Built in onCreate, so it is null until super.onCreate has run in a subclass.
   */
  protected ColorStateList buttonTintList;

  // whether the activity is recreated when the locale changed while it was stopped
  protected boolean recreateOnLocaleChange = true;

  /**
   * Locale captured in onStart and compared in onRestart, which runs before the next onStart.
   */
  private Locale currentLocale;

  private void setupColorStates() {
    // ColorStateList uses the first state set that matches: a checked view gets the level-two
    // color, and a disabled view and any other view get the disabled color. For example, an
    // enabled but unchecked button falls to the default entry and shows the disabled color.
    buttonTintList = new ColorStateList(new int[][] {
        new int[] {
        android.R.attr.state_checked
      }, new int[] {
        -android.R.attr.state_enabled
      }, new int[0] // default
    }, new int[] {
        DocumentManager.getLevelTwoColor(), ContextCompat.getColor(this, ColorIds.disabledColor),
        ContextCompat.getColor(this, ColorIds.disabledColor)
    });
  }

  private void cancelToast() {
    if (toast != null) {
      toast.cancel();
    }
  }

  protected void onBindViews() {
  }

  protected void onBindListeners() {
  }

  /**
   * Drops the pager pages of the given type that the system restored after a rotation, so a pager
   * built next shows the fragments the screen makes, holds and sets up.
   */
  protected void dropRestoredPages(Class<? extends Fragment> pageType) {
    FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (pageType.isInstance(fragment)) restored.remove(fragment);
    }
    // commitNow runs the removal at once, so the restored pages are gone before the caller builds
    // its pager.
    restored.commitNow();
  }

  protected Toolbar setupToolbar(String title, boolean showUpButton) {
    Toolbar toolbar = findViewById(ResourceIds.toolbar);

    // The title is upper-cased only when the up button is shown, using the device's default
    // locale.
    toolbar.setTitle((showUpButton) ? title.toUpperCase() : title);
    setSupportActionBar(toolbar);
    tintToolbar(toolbar);
    return toolbar;
  }

  protected void tintSearchIcon(SearchView searchView) {
    try {
      if (searchView != null) {
        // Relies on the SearchView's first child being a LinearLayout whose second child is an
        // ImageView; a different layout throws and the catch below leaves the icon untinted.
        LinearLayout ll = (LinearLayout) searchView.getChildAt(0);
        ImageView searchCloseIcon = (ImageView) ll.getChildAt(1);

        searchCloseIcon.setColorFilter(DocumentManager.getLevelFiveColor());
      }
    } catch (Exception e) {
      //no tint is applied
    }
  }

  protected void setActionBarTitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  void tintMenuItemTitle(MenuItem menuItem) {
    if (menuItem == null || menuItem.getTitle() == null) {
      return;
    }

    String itemTitle = menuItem.getTitle().toString();

    SpannableString spannableTitle = new SpannableString(itemTitle);
    // The span runs from 0 to the full length, so the whole title takes the level-five color.
    spannableTitle.setSpan(new ForegroundColorSpan(DocumentManager.getLevelFiveColor()), 0,
        spannableTitle.length(), 0);
    menuItem.setTitle(spannableTitle);
  }

  public void handleUnauthorized(Response response) {
    // Only a 401 finishes the screen; a null response or any other status does nothing. The caller
    // gets RESULT_OK together with the expired-token message in the extra.
    if (response!=null && response.getStatusCode() == 401) {
      Intent intent = new Intent();
      intent.putExtra("ACCESS_TOKEN_EXPIRED", getString(StringIds.accessTokenExpired));
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  public void applyThemeTints() {
  }

  public ColorStateList getButtonTintList() {
    return buttonTintList;
  }

  public ColorStateList createButtonTintList() {
    // All four colors are the same, so every state resolves to the level-two color whatever the
    // order of the state sets.
    int[][] states = new int[][] {
        new int[] { android.R.attr.state_enabled }, // enabled
        new int[] { -android.R.attr.state_enabled }, // disabled
        new int[] { -android.R.attr.state_checked }, // unchecked
        new int[] { android.R.attr.state_pressed } // pressed
    };

    int[] colors =
        new int[] { DocumentManager.getLevelTwoColor()
            , DocumentManager.getLevelTwoColor()
            , DocumentManager.getLevelTwoColor()
            , DocumentManager.getLevelTwoColor() };

    return new ColorStateList(states, colors);
  }

  public void tintHomeIndicator() {
    Drawable upArrow =
        ContextCompat.getDrawable(this, DrawableIds.homeIndicator);
    upArrow.setColorFilter(DocumentManager.getLevelTwoColor(),
        PorterDuff.Mode.SRC_ATOP);
    // Assumes an action bar exists; onResume calls this only after checking for one.
    getSupportActionBar().setHomeAsUpIndicator(upArrow);
  }

  public void tintToolbar(Toolbar toolbar) {
    toolbar.setTitleTextColor(DocumentManager.getLevelFiveColor());
    toolbar.setSubtitleTextColor(DocumentManager.getLevelFiveColor());
  }

  public void showToast(String text) {
    // Cancelling first keeps at most one toast from this method on screen.
    cancelToast();
    toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
    toast.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log(this, "onCreate");

    setupColorStates();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    for (int i = 0; i < menu.size(); i++) {
      Drawable drawable = menu.getItem(i).getIcon();
      if (drawable != null) {
        // mutate gives this icon its own drawable state, so the color filter does not reach other
        // users of the same resource.
        drawable.mutate();
        drawable.setColorFilter(DocumentManager.getLevelFiveColor(),
            PorterDuff.Mode.SRC_ATOP);
      }
    }
    // Returning true shows the menu; subclasses inflate their items before calling this so those
    // icons get tinted.
    return true;
  }

  @Override
  protected void onDestroy() {
    cancelToast();

    super.onDestroy();
    Logger.log(this, "onDestroy");
  }

  @Override
  protected void onPause() {
    super.onPause();

    cancelToast();
    Logger.log(this, "onPause");

    SdkUtils.hideKeyboard(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    Locale newlocale = AppSettings2.getLocale(AuthenticatedActivity.this);

    // Recreates only when a locale was captured earlier, the saved locale differs from it by
    // case-insensitive string comparison, the subclass allows recreation, and LocaleManager
    // reports no change of its own.
    if (currentLocale != null
        && !newlocale.toString().equalsIgnoreCase(currentLocale.toString())
        && recreateOnLocaleChange
        && !LocaleManager.getInstance().isLocaleChanged()) {
      currentLocale = newlocale;
      recreate();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs before the action bar styling below.
    LocaleManager.getInstance().restoreLocale(this);

    Logger.log(this, "onResume");

    if (getSupportActionBar() != null) {
      getSupportActionBar().setElevation(0.0f);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // Shows the up arrow but hides the app icon.
      getSupportActionBar().setDisplayShowHomeEnabled(false);
      getSupportActionBar().setDisplayShowCustomEnabled(true);

      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(DocumentManager.getLevelOneColor()));

      Window w = getWindow();
      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      w.setStatusBarColor(DocumentManager.getLevelOneColor());

      tintHomeIndicator();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // While LocaleManager reports a change, the previously captured locale is kept.
    if (!LocaleManager.getInstance().isLocaleChanged()) {
      currentLocale = getResources().getConfiguration().locale;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    cancelToast();
  }

  public void showMessage(String message) {
    // Unlike showToast, this toast is not stored, so it is not cancelled on pause, stop or
    // destroy.
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
}
