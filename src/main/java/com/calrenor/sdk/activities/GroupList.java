package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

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
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.AddRecipientToWorkflowTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;
import com.calrenor.sdk.fragments.GroupListFragment;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.models.Recipient;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a recipient group, either to add it as a new recipient
 * or to replace an existing recipient.
 *
 * <p>Personal groups are listed in one tab and enterprise groups in the
 * other, swipeable via {@link #viewPager}. The selected tab is remembered via
 * {@code AppSettings.saveGroupTabSelection}.
 *
 * <p>The {@link #searchView} filters only the visible page, when a query is
 * submitted; closing it clears the filter.
 */
public class GroupList extends AuthenticatedActivity implements SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener {

    /**
     * Assigned in onCreateOptionsMenu. onBackPressed reads it.
     */
    public SearchView searchView;                     // filters the visible tab
    private Menu optionsMenu;                          // used to flip Done/Search visibility on selection

    private ViewPager viewPager;                       // personal vs enterprise pages
    /**
     * Created only when contactOnly is true; otherwise it stays null.
     */
    private GroupListFragment personalFragment;        // holds the optional "personal groups" tab
    /**
     * Null when the service plan is missing or INDIVIDUAL.
     */
    private GroupListFragment enterpriseFragment;      // holds the enterprise groups tab

    /**
     * Non-null means Done mode. Up then clears the pick instead of leaving, and the add and update
     * calls read the group name from here.
     */
    private GroupListResponse.Group selectedGroup;     // selected group, null while browsing

    private GetAccountDetailResponse.ServicePlan servicePlan; // used to decide whether to show tabs

    // from the "is_enterpise_contact_only" extra; adds the personal tab when set
    private boolean contactOnly;

    @Override
    public boolean onSupportNavigateUp() {
        // Up is two-step: the first press leaves selection mode, and the second leaves the screen.
        if (selectedGroup == null) {
            onBackPressed();
        } else {
            // Backing out of a selection reverts to browsing mode: clear both
            // fragments' highlights, drop the pending pick, and restore the
            // Search action, which was hidden while a group was selected.
            selectedGroup = null;
            updateMenuItems();
            if (personalFragment != null) {
                personalFragment.clearSelection();
            }
            if (enterpriseFragment != null) {
                enterpriseFragment.clearSelection();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filter the visible tab by the submitted query.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            ((GroupListFragment) ((GroupPagerAdapter) viewPager.getAdapter())
                    .getItem(viewPager.getCurrentItem())).filterGroups(query);
        }
        // Returning false lets the SearchView perform its default submit handling after the filter
        // is applied.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does not filter; only a submitted query does.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // reset the menu to browsing mode
        selectedGroup = null;
        updateMenuItems();

        // clear the selection on both pages
        if (personalFragment != null) {
            personalFragment.clearSelection();
        }
        if (enterpriseFragment != null) {
            enterpriseFragment.clearSelection();
        }

        // remember the selected tab
        AppSettings2.saveGroupTabSelection(position == 0 ? "PERSONAL" : "ENTERPRISE",
                GroupList.this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // check for searchView if already set to iconified
        // just exit otherwise make searchView iconified
        if (!searchView.isIconified()) {
            // An expanded search takes the first back press, which only collapses it.
            searchView.setIconified(true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.groupList);

        // override animation when shown or hide
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // setup the toolbar
        setupToolbar(getString(StringIds.groupsTitle), true);

        // Get the account's service plan
        GetAccountDetailResponse account = AccountHelper.getAccountDetail(this);
        servicePlan = account.getServicePlan();
        // Defaults to true, so the personal tab is added when the extra is missing.
        contactOnly = getIntent().getBooleanExtra("is_enterpise_contact_only", true);

        // setup view pager
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.groupList, menu);

        // The menu starts in browsing mode. Done appears only after selectGroup.
        updateMenuItems();

        // Let the search view use the full toolbar width
        MenuItem search = menu.findItem(ResourceIds.actionSearch);
        SearchView searchView = (SearchView) menu.findItem(ResourceIds.actionSearch).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView = (SearchView) search.getActionView();
        this.searchView = searchView;

        // Configure the SearchView
        if (searchView != null) {
            this.tintSearchIcon(searchView);
            searchView.setQueryHint(getString(StringIds.searchHint));
            searchView.setOnQueryTextListener(this);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return onSearchClosed();
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Puts the toolbar into browsing mode: {@code Done} hidden and
     * {@code Search} shown.
     */
    private void updateMenuItems() {
        if (optionsMenu != null) {
            optionsMenu.findItem(ResourceIds.actionDone).setVisible(false);
            optionsMenu.findItem(ResourceIds.actionSearch).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onSupportNavigateUp();
            return true;
        }

        if (item.getItemId() == ResourceIds.actionDone) {
            // changing an existing recipient
            if (getIntent().getBooleanExtra("change_recipient", false)) {
                // "change_recipient" selects update over add. When it is absent, a new recipient
                // is added.
                updateRecipientGroup();
            }
            // adding a new recipient
            else {
                addToWorkflow();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Get the menu item.
        MenuItem searchItem = menu.findItem(ResourceIds.actionSearch);
        tintMenuItemTitle(searchItem);

        MenuItem doneItem = menu.findItem(ResourceIds.actionDone);
        tintMenuItemTitle(doneItem);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Initializes the view pager with the personal and/or enterprise tabs.
     */
    private void setupViewPager() {
        viewPager = findViewById(ResourceIds.viewPager);
        // Registers this activity as the page listener, so onPageSelected() runs on every tab change.
        viewPager.addOnPageChangeListener(this);
        populateTabs();

        // add active tab with custom colors
        final TabLayout tabLayout = findViewById(ResourceIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(DocumentManager.getLevelFiveColor(),
                DocumentManager.getLevelTwoColor());
        tabLayout.setSelectedTabIndicatorColor(DocumentManager.getLevelTwoColor());
        tabLayout.setBackgroundColor(DocumentManager.getLevelOneColor());
    }

    /**
     * Called when the user closes the search view.
     * Clears the filter on the visible tab.
     */
    private boolean onSearchClosed() {
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            ((GroupListFragment) ((GroupPagerAdapter) viewPager.getAdapter())
                    .getItem(viewPager.getCurrentItem())).filterGroups("");
        }

        // to continue to close the search
        return false;
    }

    private void populateTabs() {
        GroupPagerAdapter adapter = new GroupPagerAdapter(getSupportFragmentManager());
        dropRestoredPages(GroupListFragment.class);

        // Add personal groups
        if (contactOnly) {
            personalFragment = new GroupListFragment();
            adapter.addFragment(personalFragment, getString(StringIds.personalTab));
            personalFragment.setIncludeArchived(false);
        }

        // A null plan is treated like INDIVIDUAL: the tab strip is hidden and no enterprise
        // fragment is made.
        if (servicePlan == null || servicePlan.getType().equals("INDIVIDUAL")) {
            findViewById(ResourceIds.tabLayout).setVisibility(View.GONE);
        } else {
            enterpriseFragment = new GroupListFragment();
            enterpriseFragment.setIncludeArchived(true);
            adapter.addFragment(enterpriseFragment, getString(StringIds.enterpriseTab));
        }

        viewPager.setAdapter(adapter);

        // A saved tab is restored only when both tabs exist. An enterprise-only pager hides the
        // tab strip instead.
        if (servicePlan != null && !servicePlan.getType().equals("INDIVIDUAL")) {
            if (contactOnly) {
                // Any saved value other than "ENTERPRISE" (case ignored) opens the personal tab.
                if (AppSettings2.getGroupTabSelection(this).equalsIgnoreCase("ENTERPRISE")) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            } else {
                findViewById(ResourceIds.tabLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tab pages driving the viewpager to load list.
     */
    static class GroupPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the "title" argument stored by addFragment, so every page must be added
            // through it.
            return (CharSequence) fragments.get(position).getArguments().get("title");
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            // The title travels in the fragment's Bundle under "title", which getPageTitle(position) reads
            // back.
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    public void addToWorkflow(){
        // add the needed recipient
        final ArrayList<Recipient> recipients = new ArrayList<>();
        Recipient recipient = new Recipient();
        // Missing extras give order 0 and signing order 0, and the role may be null.
        recipient.setOrder(getIntent().getIntExtra("order", 0));
        recipient.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        recipient.setRole(getIntent().getStringExtra("role"));
        // Requires a selected group. Done, which leads here, is shown only by selectGroup.
        recipient.setUserName(selectedGroup.getGroupName());
        recipient.setUserType("groups");
        recipients.add(recipient);
        // access token expired
        long expires = AppSettings2.getLong("expires_in", 0L);
        // On refresh failure, handleUnauthorized runs and nothing is sent.
        if (SdkUtils.isExpired(expires)) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    AddRecipientToWorkflow params = new AddRecipientToWorkflow(
                            PackageCreator.getInstance(GroupList.this).getPackageId(),
                            recipients
                    );

                    AddRecipientToWorkflowTask task = new AddRecipientToWorkflowTask(GroupList.this);
                    task.execute(params);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        }

        // access token is valid
        else {
            AddRecipientToWorkflow params = new AddRecipientToWorkflow(
                    PackageCreator.getInstance(this).getPackageId(),
                    recipients
            );

            AddRecipientToWorkflowTask task = new AddRecipientToWorkflowTask(this);
            task.execute(params);
        }
    }

    public void updateRecipientGroup(){
        Recipient recipient = new Recipient();
        recipient.setOrder(getIntent().getIntExtra("order", 0));
        recipient.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        recipient.setRole(getIntent().getStringExtra("role"));
        recipient.setUserName(selectedGroup.getGroupName());
        // Unlike the add path, the update also carries the group's members.
        recipient.setGroupMembers(selectedGroup.getGroupMembers());
        recipient.setUserType("group");

        // access token expired
        long expires = AppSettings2.getLong("expires_in", 0L);
        if (SdkUtils.isExpired(expires)) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    UpdateRecipient params = new UpdateRecipient(
                            PackageCreator.getInstance(GroupList.this).getPackageId(),
                            recipient
                    );

                    UpdateRecipientTask task = new UpdateRecipientTask(GroupList.this);
                    task.execute(params);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        }

        // access token is valid
        else {
            UpdateRecipient params = new UpdateRecipient(
                    PackageCreator.getInstance(this).getPackageId(),
                    recipient
            );

            UpdateRecipientTask task = new UpdateRecipientTask(this);
            task.execute(params);
        }

    }

    public void selectGroup(GroupListResponse.Group group) {
        // optionsMenu is dereferenced without a check, so this must not run before
        // onCreateOptionsMenu.
        selectedGroup = group;

        // when Group selected; show "Done"
        // and hide Search
        optionsMenu.findItem(ResourceIds.actionDone).setVisible(true);
        optionsMenu.findItem(ResourceIds.actionSearch).setVisible(false);
    }
}
