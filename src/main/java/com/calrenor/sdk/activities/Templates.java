/*
 * Shows workflow templates in a tabbed pager and applies the chosen one to the document whose id
 * arrives in the "document_ID" extra. There is always a personal tab, and an enterprise tab is
 * added only when the account's service plan type is not "INDIVIDUAL". Fragments report a pick
 * through onTemplateSelected, which stores it and swaps the search menu item for the apply item.
 * applyTemplate then refreshes an expired token if needed and runs ApplyWorkflowTemplateTask;
 * onTemplateApplied closes the screen with RESULT_OK on a successful response. The search view's
 * listeners, the page listener and the query listener share searchOpen and route submitted queries
 * to the fragment on the current page.
 */
package com.calrenor.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.recipients.ApplyWorkflowTemplate;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.ApplyWorkflowTemplateTask;
import com.calrenor.sdk.fragments.TemplatesFragment;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the personal and enterprise workflow templates and applies the selected one to a document.
 */
public class Templates extends AuthenticatedActivity implements SearchView.OnQueryTextListener {

    /**
     * Page 0 is the personal fragment, and any other index is treated as the enterprise one when
     * routing queries.
     */
    private ViewPager viewPager;
    /**
     * Always created, even when its tab is not added, so the clearSearch and clearSelection calls
     * on it have an object to act on.
     */
    private TemplatesFragment enterpriseFragment;
    private TemplatesFragment personalFragment;
    /**
     * Read from the "document_ID" extra and sent with each apply request.
     */
    private String documentId;
    /**
     * Stays null until onCreateOptionsMenu runs; resetToolbar checks for that, but
     * onTemplateSelected uses it without a check, so selection must come after menu creation.
     */
    private Menu optionsMenu;
    /**
     * Set true by the search click listener and false by the close listener.
     */
    private boolean searchOpen;
    private SearchView searchView;
    private Toolbar toolbar;
    /**
     * Null means nothing is picked; onSupportNavigateUp uses this to choose between clearing the
     * pick and leaving the screen.
     */
    private GetWorkflowDetailsResponse.Documents.Template selectedTemplate;
    private Switch applyAllSwitch;
    private View applyAllContainer;
    /**
     * Comes from the "show_apply_all" extra and defaults to false; it gates whether the apply-all
     * switch is ever shown.
     */
    private boolean showApplyAll = false;
    /**
     * Must be set before setupTabs, because setupPager branches on its type.
     */
    private GetAccountDetailResponse.ServicePlan servicePlan;

    /**
     * The signature fits the search view's click listener; the view argument is not used.
     */
    private void onSearchOpened(View view) {
        searchOpen = true;
    }

    /**
     * Returning false leaves SearchView's default close handling in place after the searches are
     * cleared.
     */
    private boolean onSearchClosed() {
        searchOpen = false;
        refreshFragments();
        return false;
    }

    /**
     * Clears both fragments, because the query may have run on either tab.
     */
    private void refreshFragments() {

        personalFragment.clearSearch();
        enterpriseFragment.clearSearch();
    }

    private void addPageChangeListener(ViewPager viewPager) {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Index 0 saves "PERSONAL" and any other index saves "ENTERPRISE"; setupPager
                // reads this back to reopen the last tab.
                AppSettings2.saveTemplatesTabSelection(i == 0 ? "PERSONAL" : "ENTERPRISE", Templates.this);

                // Switching tabs drops a search started on the previous tab: the text is emptied
                // without submitting, then the view is collapsed.
                if (searchOpen && !searchView.isIconified()) {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setupPager(ViewPager viewPager) {

        TemplatesPagerAdapter adapter = new TemplatesPagerAdapter(getSupportFragmentManager());
        dropRestoredPages(TemplatesFragment.class);
        personalFragment = new TemplatesFragment();
        personalFragment.setIncludeHidden(false);
        adapter.addFragment(personalFragment, getString(StringIds.tabPersonal));

        enterpriseFragment = new TemplatesFragment();

        // For any plan type other than "INDIVIDUAL", the enterprise fragment becomes page 1 and
        // includes hidden templates. For "INDIVIDUAL", the adapter holds only the personal page
        // and the tab strip is hidden.
        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            enterpriseFragment.setIncludeHidden(true);
            adapter.addFragment(enterpriseFragment, getString(StringIds.tabEnterprise));
        } else {
            TabLayout tabLayout = findViewById(ResourceIds.tabLayout);
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);

        // A saved tab is restored only when two pages exist. For example, a saved "enterprise"
        // (compared ignoring case) opens page 1, and any other value opens page 0.
        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            if (AppSettings2.getTemplatesTabSelection(this).equalsIgnoreCase("ENTERPRISE")) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }

        // Added after setCurrentItem, so restoring the saved tab does not itself fire
        // onPageSelected and save again.
        addPageChangeListener(viewPager);
    }

    /**
     * Resets the toolbar to its original state.
     * Called when the options menu is created and when the selected template is cleared.
     */
    private void resetToolbar() {

        // The menu is created after onCreate has looked up applyAllContainer and applyAllSwitch,
        // so inside this check both views are set.
        if (optionsMenu != null) {

            MenuItem applyItem = optionsMenu.findItem(ResourceIds.actionApplyTemplate);
            applyItem.setVisible(false);

            MenuItem searchItem = optionsMenu.findItem(ResourceIds.actionSearch);
            searchItem.setVisible(true);

            if (toolbar != null) {
                toolbar.setTitle(getString(StringIds.titleTemplates).toUpperCase());
            }

            applyAllContainer.setVisibility(View.GONE);
            // Unchecking means a later pick does not carry over the apply-all choice from a
            // dropped selection.
            applyAllSwitch.setChecked(false);
        }
    }

    private void setupTabs() {

        viewPager = findViewById(ResourceIds.viewPager);
        setupPager(viewPager);
        TabLayout tabLayout = findViewById(ResourceIds.tabLayout);
        // Tab titles come from the adapter's getPageTitle, in the order the fragments were added.
        tabLayout.setupWithViewPager(viewPager);

        // The first colour is for unselected tab text and the second for selected tab text; the
        // indicator uses the selected colour.
        tabLayout.setTabTextColors(DocumentManager.getLevelFiveColor(), DocumentManager.getLevelTwoColor());
        tabLayout.setSelectedTabIndicatorColor(DocumentManager.getLevelTwoColor());
        tabLayout.setBackgroundColor(DocumentManager.getLevelOneColor());
    }

    public boolean isSearchActive() {
        return searchOpen;
    }

    /**
     * Called when a REST call related with template processing has finished.
     * Closes the activity with RESULT_OK if the response is successful.
     *
     * @param response - the response of the finished call
     */
    public void onTemplateApplied(Response response) {

        // An unsuccessful response returns early, leaving the activity open with no result set.
        if (!SdkUtils.isSuccessResponse(response, this)) {
            return;
        }

        // The caller receives RESULT_OK with an empty intent that carries no data.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {

        // With a pick active, up clears it: the apply item is hidden, search is shown again, the
        // switch is reset and both fragments are deselected. Only a press with no pick leaves the
        // screen.
        if (selectedTemplate != null) {
            selectedTemplate = null;
            resetToolbar();
            personalFragment.clearSelection();
            enterpriseFragment.clearSelection();
            return true;
        }

        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search; only a collapsed search lets back close the
        // activity.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * android activity life cycle event listeners
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutTemplates);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        toolbar = setupToolbar(getString(StringIds.titleTemplates), true);

        // Must run before setupTabs, because setupPager reads the plan type.
        servicePlan = AccountHelper.getAccountDetail(this).getServicePlan();

        showApplyAll = getIntent().getBooleanExtra("show_apply_all", false);

        setupTabs();

        applyAllSwitch = findViewById(ResourceIds.applyAllSwitch);
        DrawableCompat.setTintList(applyAllSwitch.getThumbDrawable(), buttonTintList);

        applyAllContainer = findViewById(ResourceIds.applyAllContainer);

        // Only applyTemplate uses this value.
        documentId = getIntent().getStringExtra("document_ID");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        optionsMenu = menu;

        getMenuInflater().inflate(MenuIds.menuTemplates, menu);
        // Called right after inflating, so the apply item starts hidden and search starts visible.
        resetToolbar();

        MenuItem searchItem = menu.findItem(ResourceIds.actionSearch);
        SearchView searchView = (SearchView) menu.findItem(ResourceIds.actionSearch).getActionView();
        // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView = (SearchView) searchItem.getActionView();
        // The field is what onBackPressed and the page listener work with.
        this.searchView = searchView;

        if (searchView != null) {
            tintSearchIcon(searchView);
            searchView.setQueryHint(getString(StringIds.searchHint));
            searchView.setOnQueryTextListener(this);
            searchView.setOnSearchClickListener(this::onSearchOpened);
            searchView.setOnCloseListener(this::onSearchClosed);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home takes the same path as the support up button, so a pick is cleared before leaving.
        if (item.getItemId() == android.R.id.home) {
            onSupportNavigateUp();
            return true;
        }

        // The apply press is not consumed here; the return value comes from super.
        if (item.getItemId() == ResourceIds.actionApplyTemplate) {
            applyTemplate();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(ResourceIds.actionApplyTemplate);
        // The apply item's title is tinted each time the menu is prepared.
        tintMenuItemTitle(item);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * SearchView.OnQueryTextListener interface methods
     */

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Page 0 searches personal templates and any other page searches enterprise ones;
        // returning false keeps SearchView's default submit handling.
        if (viewPager.getCurrentItem() == 0) {
            personalFragment.searchTemplates(query);
        } else {
            enterpriseFragment.searchTemplates(query);
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does nothing; only a submitted query searches.
        return false;
    }

    /**
     * Template action - apply the currently selected template to the current document.
     * Used as menu button event listener.
     */
    public void applyTemplate() {

        // The expiry time is read from "expires_in", defaulting to 0L when absent. An expired
        // token is refreshed before the request is built.
        boolean tokenExpired = SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L));
        if (tokenExpired) {

            // initLogin is given "refresh_token" before authenticate runs, and the request is
            // built only in onSuccess.
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {

                @Override
                public void onSuccess(AuthenticationResponse authenticateResponse) {
                    // A selection cleared while authenticating means there is nothing to apply.
                    if (selectedTemplate == null) {
                        return;
                    }
                    // Built from the fields at callback time, so a selection or switch change made
                    // during authentication is what gets applied.
                    ApplyWorkflowTemplate applyWorkflowTemplate = new ApplyWorkflowTemplate(PackageCreator.getInstance(Templates.this).getPackageId(), documentId, selectedTemplate.getTemplateName(), selectedTemplate.getTemplateId(), applyAllSwitch.isChecked());
                    ApplyWorkflowTemplateTask applyWorkflowTemplateTask = new ApplyWorkflowTemplateTask(Templates.this);
                    applyWorkflowTemplateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, applyWorkflowTemplate);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticateResponse) {
                    // On failure nothing is applied, and the response goes to handleUnauthorized.
                    handleUnauthorized(authenticateResponse);
                }
            });
        } else {
            // This is reached from the apply item, which only onTemplateSelected makes visible, so
            // selectedTemplate is set here.
            ApplyWorkflowTemplate applyWorkflowTemplate = new ApplyWorkflowTemplate(PackageCreator.getInstance(this).getPackageId(), documentId, selectedTemplate.getTemplateName(), selectedTemplate.getTemplateId(), applyAllSwitch.isChecked());
            ApplyWorkflowTemplateTask applyWorkflowTemplateTask = new ApplyWorkflowTemplateTask(Templates.this);
            applyWorkflowTemplateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, applyWorkflowTemplate);
        }
    }

    /**
     * Callback for the Template fragments, that set into this activity when the user selects a
     * template.
     *
     * @param template - selected template
     */
    public void onTemplateSelected(GetWorkflowDetailsResponse.Documents.Template template) {
        selectedTemplate = template;
        // Apply and search never show together: picking a template shows apply and hides search.
        optionsMenu.findItem(ResourceIds.actionApplyTemplate).setVisible(true);
        optionsMenu.findItem(ResourceIds.actionSearch).setVisible(false);

        // Without the extra, the container stays hidden and the switch cannot be toggled.
        if (showApplyAll) {
            applyAllContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter that manages fragment for the tabs
     */
    static class TemplatesPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists run in parallel, with titles at index i naming the page at fragments index
         * i; addFragment keeps them in step.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TemplatesPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            // Holds one page for "INDIVIDUAL" plans and two otherwise.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
