/*
 * Adds a navigation drawer to BaseActivity screens. A subclass calls initNavigationDrawer after
 * setting its layout; that method installs the toolbar, wires an ActionBarDrawerToggle, has the
 * subclass fill menuAdapter through initDrawerContent, styles the toggle arrow and then prunes
 * menu entries the account may not use. onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected all use the toggle, so initNavigationDrawer must already have run in
 * onCreate. The workflow helpers store a mode string in ObjectStash and open the document preparer
 * with the saved branding.
 */
package com.calrenor.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.navigation.NavigationDrawer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;

import java.net.HttpURLConnection;
import java.util.Objects;

public abstract class DrawerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    protected NavigationDrawer menuAdapter;
    
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;

    /**
     * Matches entries by localized title, ignoring case. After a removal, i steps back so the
     * entry shifted into slot i is checked next: in [A, NewWorkflow, Auth], removing index 1 moves
     * Auth to 1, and i goes to 0, then back to 1. A missing account detail is treated as a 401 and
     * sends the user to login.
     */
    private void removeRestrictedMenuItems() {
        GetAccountDetailResponse accountSettings = AccountHelper.getAccountDetail(DrawerActivity.this);
        if (accountSettings != null) {
            for (int i = 0; i < menuAdapter.getMenuItems().size(); i++) {
                if (menuAdapter.getMenuItems().get(i).getTitle().equalsIgnoreCase(this.getString(R.string.MENU_NEW_WORKFLOW))) {
                    if (!isNewWorkflowAllowed()) {
                        menuAdapter.getMenuItems().remove(i);
                        menuAdapter.getAdapter().notifyDataSetChanged();
                        i--;
                        continue;
                    }
                }

                if (menuAdapter.getMenuItems().get(i).getTitle().equalsIgnoreCase(this.getString(R.string.MENU_AUTHORISATION_REQUESTS))) {
                    if (!AccountHelper.isAuthorizedSigning2(this)) {
                        menuAdapter.getMenuItems().remove(i);
                        menuAdapter.getAdapter().notifyDataSetChanged();
                        i--;
                    }
                }
            }
        } else {
            Response r = new Response();
            r.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
            handleUnauthorized(r);
        }
    }

    private void openDrawer(View v) {
        drawerLayout.openDrawer(8388611);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    public abstract void initDrawerContent();

    /**
     * The role names the workflow modes the user may start; with none there is no new workflow.
     */
    public boolean isNewWorkflowAllowed() {
        GetUserRoleResponse role = AppSettings2.getUserRole(this);
        String mode = role == null ? null : role.getUserSetting().getWorkflowMode();
        return mode != null && !mode.isEmpty();
    }

    public void disableDrawerIndicator() {
        ActionBar ab = getSupportActionBar();
        // Hides only the title; throws if no support action bar has been set.
        Objects.requireNonNull(ab).setDisplayShowTitleEnabled(false);
    }

    /**
     * Decides by string length, not value: "150" and "1000" become 99+, while "42" stays as is; a
     * null value throws.
     */
    public String formatBadgeCount(String value) {

        if (value.length() > 2) {
            return "99+";
        }
        return value;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public NavigationDrawer getMenuAdapter() {
        return menuAdapter;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void initNavigationDrawer() {
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        // Cleared so that BaseActivity.onResume does not enable home-as-up, leaving the navigation
        // icon to the drawer toggle.
        setShowHomeUp(false);
        this.setSupportActionBar(toolbar);
        styleToolbar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFitsSystemWindows(true);
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.COMMON_OK,
                R.string.COMMON_OK)
        {
            @Override
            public void onDrawerClosed(View view) {
                DrawerActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                DrawerActivity.this.invalidateOptionsMenu();
                // Rebuilds the drawer entries each time the drawer opens.
                menuAdapter.refreshMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Must run before removeRestrictedMenuItems, which reads the menuAdapter this call fills.
        this.initDrawerContent();
        // The toggle routes navigation clicks to this listener only while its drawer indicator is
        // disabled.
        drawerToggle.setToolbarNavigationClickListener(DrawerActivity.this::openDrawer);
        this.setupDrawerToggle();

        this.removeRestrictedMenuItems();
    }

    //region WORKFLOW / DOCUMENT PREP METHODS

    public void setWorkflowModeBoth() {
        // Each mode setter stores its string under workflow_mode before starting the workflow.
        ObjectStash.getInstance().put("workflow_mode", "ME_AND_OTHERS");
        startWorkflow();
    }

    public void setWorkflowModeOnlyMe() {
        ObjectStash.getInstance().put("workflow_mode", "ONLY_ME");
        startWorkflow();
    }

    public void setWorkflowModeOnlyOthers() {
        ObjectStash.getInstance().put("workflow_mode", "ONLY_OTHERS");
        startWorkflow();
    }

    public void startWorkflow() {
        DocumentManager manager = new DocumentManager(DrawerActivity.this);
        // Branding is reloaded from SessionPreferences here, not taken from brandingResponse.
        manager.applyBranding(SessionPreferences.loadBranding(this));
        manager.openPackagePreparer();
    }

    //endregion

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setupDrawerToggle() {
        // With slide animation off, the icon stays fixed as the drawer moves; the arrow is tinted
        // level two.
        drawerToggle.setDrawerSlideAnimationEnabled(false);
        androidx.appcompat.graphics.drawable.DrawerArrowDrawable arrowDrawable = new androidx.appcompat.graphics.drawable.DrawerArrowDrawable(DrawerActivity.this);
        arrowDrawable.setColor(getLevelTwoColor());

        drawerToggle.setDrawerArrowDrawable(arrowDrawable);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home clicks to open or close the drawer; other items fall through to
        // BaseActivity.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the indicator to the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

}
