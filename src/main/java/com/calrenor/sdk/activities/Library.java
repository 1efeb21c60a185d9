/*
 * Lets the user browse library documents in one or two tabs, pick one, and return it to the caller
 * as the "document_object" result extra. onCreate loads the account's service plan before
 * onBindViews, because building the pager reads the plan type. A plan other than INDIVIDUAL gets a
 * personal and an enterprise tab; an INDIVIDUAL plan gets only the personal tab, with the tab
 * strip hidden. Selecting a document swaps the search action for Done, and the up button or a page
 * change clears that selection again. A submitted query goes only to the visible tab's fragment,
 * while closing the search clears both fragments.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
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
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;
import com.calrenor.sdk.fragments.LibraryDocumentsFragment;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.DocumentManager;

import java.util.ArrayList;
import java.util.List;

public class Library extends AuthenticatedActivity implements SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener {

    private Menu optionsMenu;
    private SearchView searchView;
    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Document chosen in either tab; it is what Done returns. It is set by onDocumentSelected and
     * cleared by the up button or a tab change.
     */
    private DocumentsFromLibraryResponse.LibraryDocuments selectedDocument;
    private LibraryDocumentsFragment personalFragment;
    private LibraryDocumentsFragment enterpriseFragment;
    private GetAccountDetailResponse.ServicePlan servicePlan;
    /**
     * True from the search icon click until the search view closes; also exposed through
     * isSearching.
     */
    private boolean searchActive;

    /**
     * Puts the menu back in browse mode: Done hidden, search shown, title upper-cased. Does
     * nothing before onCreateOptionsMenu has stored the menu, which is why that method calls it
     * again once the menu exists.
     */
    private void resetMenuState() {
        if (optionsMenu != null) {
            optionsMenu.findItem(ResourceIds.actionDone).setVisible(false);
            optionsMenu.findItem(ResourceIds.actionSearch).setVisible(true);
            toolbar.setTitle(getString(StringIds.libraryTitle).toUpperCase());
        }
    }

    private void onSearchOpened(View v) {
        searchActive = true;
    }

    /**
     * Returning false keeps SearchView's default close handling, which clears the text and
     * collapses the field.
     */
    private boolean onSearchClosed() {
        searchActive = false;
        resetFragmentLists();
        return false;
    }

    /**
     * Both fragments always exist, even with a single tab (see setupViewPager), so neither call
     * meets null.
     */
    private void resetFragmentLists() {
        personalFragment.clearSearch();
        enterpriseFragment.clearSearch();
    }

    /**
     * Adapter order is tab order: personal is index 0, and enterprise is index 1 when present.
     * dropRestoredPages is called with the fragment class before the fresh instances are created
     * and added.
     */
    private void setupViewPager() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        dropRestoredPages(LibraryDocumentsFragment.class);
        personalFragment = new LibraryDocumentsFragment();
        adapter.addFragment(personalFragment, getString(StringIds.personal));
        personalFragment.setIncludeArchived(false);

        // The enterprise fragment is created even for INDIVIDUAL plans, so code that clears
        // searches or selections on it has an object to call. It is simply never added to the
        // adapter.
        enterpriseFragment = new LibraryDocumentsFragment();
        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            enterpriseFragment.setIncludeArchived(true);
            adapter.addFragment(enterpriseFragment, getString(StringIds.enterprise));
        } else {
            findViewById(ResourceIds.tabLayout).setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);

        // Restore the last selected tab
        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            // Reads the value written by onPageSelected. Anything other than "ENTERPRISE" (case
            // ignored) opens the personal tab, and single-tab plans skip this and stay at index 0.
            if (AppSettings2.getLibraryTabSelection(this).equalsIgnoreCase("ENTERPRISE"))
                viewPager.setCurrentItem(1);
            else
                viewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The first up press only drops the current selection in both tabs and restores the menu.
        // With nothing selected it acts as back, which collapses an open search before leaving.
        if (selectedDocument != null) {
            selectedDocument = null;
            resetMenuState();
            personalFragment.clearSelection();
            enterpriseFragment.clearSelection();
        } else
            onBackPressed();
        return true;
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        // The pager must be found before setupViewPager sets its adapter. The adapter must be set
        // before setupWithViewPager, so the tabs take their labels from getPageTitle.
        viewPager = findViewById(ResourceIds.viewPager);
        viewPager.addOnPageChangeListener(this);

        setupViewPager();

        TabLayout tabLayout = (TabLayout) findViewById(ResourceIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(DocumentManager.getLevelFiveColor(), DocumentManager.getLevelTwoColor());
        tabLayout.setSelectedTabIndicatorColor(DocumentManager.getLevelTwoColor());
        tabLayout.setBackgroundColor(DocumentManager.getLevelOneColor());
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Switching tabs discards any selection and remembers the tab for the next visit: page 0
        // saves "PERSONAL" and any other page saves "ENTERPRISE". It also collapses an open
        // search.
        resetMenuState();
        selectedDocument = null;

        if (viewPager.getCurrentItem() == 0)
            personalFragment.clearSelection();
        else
            enterpriseFragment.clearSelection();

        AppSettings2.saveLibraryTabSelection(i == 0 ? "PERSONAL" : "ENTERPRISE", this);

        // The query is emptied without submitting, so no search runs on the newly shown tab.
        if (searchActive && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Fixed set of pages, built once. The fragments and titles lists are kept aligned by
     * addFragment, so index i gives both a page and its tab label.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles.get(i);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        public void addFragment(Fragment fragment, String s) {
            fragments.add(fragment);
            titles.add(s);
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded search consumes the first back press by collapsing; only a collapsed one
        // lets the activity close.
        if (!searchView.isIconified())
            searchView.setIconified(true);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLibrary);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        toolbar = setupToolbar(getString(StringIds.libraryTitle), true);

        // Must be set before onBindViews, because setupViewPager reads the plan type.
        servicePlan = AccountHelper.getAccountDetail(this).getServicePlan();

        onBindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(MenuIds.library, menu);
        // optionsMenu is stored first, so resetMenuState (which skips a null menu) can apply the
        // browse state now.
        resetMenuState();

        // The max width is raised to Integer.MAX_VALUE so the expanded search field can fill the
        // toolbar instead of keeping its default width.
        MenuItem myActionMenuItem = menu.findItem(ResourceIds.actionSearch);
        ((SearchView) menu.findItem(ResourceIds.actionSearch).getActionView()).setMaxWidth(Integer.MAX_VALUE);

        searchView = (SearchView) myActionMenuItem.getActionView();

        if (searchView != null) {
            tintSearchIcon(searchView);
            searchView.setQueryHint(getString(StringIds.searchHint));
            searchView.setOnQueryTextListener(this);
            // The open and close listeners keep searchActive in step with the field.
            searchView.setOnSearchClickListener(this::onSearchOpened);
            searchView.setOnCloseListener(this::onSearchClosed);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onSupportNavigateUp();
            return true;
        }

        // Done returns the selected document as RESULT_OK with the "document_object" extra. Done
        // is visible only after onDocumentSelected and is hidden again by resetMenuState.
        if (item.getItemId() == ResourceIds.actionDone) {
            Intent intent = new Intent();
            intent.putExtra("document_object", selectedDocument);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItemTitle(menu.findItem(ResourceIds.actionSearch));
        tintMenuItemTitle(menu.findItem(ResourceIds.actionDone));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Only the visible tab searches. Returning false leaves SearchView's default submit
        // handling in place.
        if (viewPager.getCurrentItem() == 0)
            personalFragment.searchDocuments(s);
        else
            enterpriseFragment.searchDocuments(s);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone does nothing; a search runs only on submit.
        return false;
    }

    /**
     * Public entry that records a chosen document and switches the toolbar from search to Done. It
     * needs the options menu to have been created already.
     */
    public void onDocumentSelected(DocumentsFromLibraryResponse.LibraryDocuments selectedDocument) {
        this.selectedDocument = selectedDocument;
        optionsMenu.findItem(ResourceIds.actionDone).setVisible(true);
        optionsMenu.findItem(ResourceIds.actionSearch).setVisible(false);
    }

    public boolean isSearching() {
        return searchActive;
    }
}
