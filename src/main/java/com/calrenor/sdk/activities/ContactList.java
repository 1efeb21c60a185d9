/*
 * Lets the user pick a contact from one or two tabbed lists, then either returns it or attaches it
 * as a recipient of the current package. onCreate reads the service plan and the tab flag, and
 * setupTabs builds a ViewPager of ContactListFragment pages. selectContact stores a pick and swaps
 * the Search item for Done. Done or proceedWithContact then chooses by intent extras: delegate
 * signing returns email and name, "change_recipient" runs updateRecipientFlow, and otherwise
 * addRecipientToWorkflow runs. Both flows refresh the login first when the stored expiry has
 * passed. Searches go to the current page; switching pages drops the selection and remembers the
 * tab.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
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
import com.calrenor.sdk.R;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.AddRecipientToWorkflowTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;
import com.calrenor.sdk.fragments.ContactListFragment;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.models.Recipient;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactList extends AuthenticatedActivity implements SearchView.OnQueryTextListener,
        ViewPager.OnPageChangeListener {
    private SearchView searchView;
    private Menu optionsMenu;
    /**
     * True between the search icon being opened and the search being closed; onPageSelected checks
     * it to decide whether to collapse the search.
     */
    private boolean searchOpened;
    /**
     * Both fragments are always created, but each joins the pager only under its own condition;
     * clearSelection is still called on them directly.
     */
    private ContactListFragment enterpriseFragment;
    private ContactList.PagerAdapterImpl pagerAdapter;
    private ViewPager viewPager;
    private ContactListFragment personalFragment;
    /**
     * Read from the "is_enterpise_contact_only" extra, default true; when true the personal tab is
     * added and the saved tab choice is restored.
     */
    private boolean enterpriseContactOnly;
    /**
     * Null, or a type of "INDIVIDUAL", means there is no enterprise tab and the tab strip is
     * hidden.
     */
    private GetAccountDetailResponse.ServicePlan servicePlan;
    /**
     * Set through selectContact; null means nothing is picked, which also decides whether Up
     * clears a selection or leaves.
     */
    public ContactListResponse.Contact selectedContact = null;

    /**
     * Outcomes by case: flag true with a non-individual plan gives personal at 0 and enterprise at
     * 1 with tabs shown; flag true with an individual plan gives only personal; flag false with a
     * non-individual plan gives only enterprise; flag false with an individual or missing plan
     * gives no pages. In every case except the first, the tab strip is hidden.
     */
    private void setupPager() {
        pagerAdapter = new ContactList.PagerAdapterImpl(getSupportFragmentManager());
        dropRestoredPages(ContactListFragment.class);

        personalFragment = new ContactListFragment();
        enterpriseFragment = new ContactListFragment();

        if (enterpriseContactOnly) {
            pagerAdapter.addFragment(personalFragment, getString(R.string.personal_contacts));
            personalFragment.setShowAll(false);
        }
        if(servicePlan != null && !servicePlan.getType().equals("INDIVIDUAL")){
            enterpriseFragment.setShowAll(true);
            pagerAdapter.addFragment(enterpriseFragment, getString(R.string.enterprise_contacts));
        } else {
            findViewById(R.id.tab_layout).setVisibility(View.GONE);
        }

        viewPager.setAdapter(pagerAdapter);
        if(servicePlan != null && !servicePlan.getType().equals("INDIVIDUAL")) {
            if (enterpriseContactOnly) {
                String tab = AppSettings2.getContactsTabSelection(this);
                // Index 1 exists only in this branch, where both tabs were added; any saved value
                // other than ENTERPRISE, ignoring case, selects the personal tab.
                if (tab.equalsIgnoreCase("ENTERPRISE")) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            } else {
                // Only the enterprise tab was added here, so a one-tab strip is hidden.
                findViewById(R.id.tab_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the menu to its no-selection state; it is a no-op until onCreateOptionsMenu has
     * stored the menu.
     */
    private void updateMenuItems() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_done).setVisible(false);
            optionsMenu.findItem(R.id.action_search).setVisible(true);
        }
    }

    private void setupTabs() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        setupPager();
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(DocumentManager.getLevelFiveColor(), DocumentManager.getLevelTwoColor());
        tabLayout.setSelectedTabIndicatorColor(DocumentManager.getLevelTwoColor());
        tabLayout.setBackgroundColor(DocumentManager.getLevelOneColor());
    }

    private void onSearchOpened(View v) {
        searchOpened = true;
    }

    /**
     * Submitting an empty query resets the current page's list; returning false lets SearchView go
     * on with its default close handling.
     */
    private boolean onSearchClosed() {
        searchOpened = false;
        // A count of zero happens when no page was added, and the guard keeps getItem from
        // indexing an empty list.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            ((ContactListFragment) pagerAdapter.getItem(viewPager.getCurrentItem()))
                    .onSearchSubmit("");
        }
        return false;
    }

    /**
     * For delegate signing it returns the name and email typed in the personal tab's add-contact
     * dialog. Otherwise it builds a contact from that dialog only when nothing is selected, then
     * runs the same recipient flow as Done.
     */
    public void proceedWithContact() {
        if (getIntent().getBooleanExtra("delegate_signing", false)) {
            Intent intent = new Intent();
            intent.putExtra("email", personalFragment.getAddContactDialog().getEmail());
            intent.putExtra("contact_name", personalFragment.getAddContactDialog().getName());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (selectedContact == null) {
                selectedContact = new ContactListResponse.Contact();
                selectedContact.setUserName(personalFragment.getAddContactDialog().getName());
                selectedContact.setUserEmail(personalFragment.getAddContactDialog().getEmail());
            }
            if (getIntent().getBooleanExtra("change_recipient", false)) {
                updateRecipientFlow();
            } else {
                addRecipientToWorkflow();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The first Up clears a selection and restores Search; only Up with nothing selected
        // leaves the screen.
        if (selectedContact != null) {
            selectedContact = null;
            updateMenuItems();
            personalFragment.clearSelection();
            enterpriseFragment.clearSelection();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            ((ContactListFragment) pagerAdapter.getItem(viewPager.getCurrentItem()))
                    .onSearchSubmit(query);
        }
        // Returning false lets SearchView carry out its default submit behaviour after the page
        // has been told.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing alone does nothing; lists change only on submit or close.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // Changing pages always discards the pick, so Done cannot act on a contact from the other
        // tab.
        updateMenuItems();
        selectedContact = null;
        ContactListFragment fragment = (ContactListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if(fragment == personalFragment){
            personalFragment.clearSelection();
        } else {
            enterpriseFragment.clearSelection();
        }
        // This choice is read back in setupPager the next time both tabs are shown.
        AppSettings2.saveContactsTabSelection(fragment == personalFragment ? "PERSONAL" : "ENTERPRISE", this);
        // searchView is assigned in onCreateOptionsMenu; an expanded search is cleared and
        // collapsed so the new page starts unfiltered.
        if (searchOpened && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search and only then leaves.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends one recipient built from the "order" and "signing_order" extras (0 when absent), the
     * "role" extra and the selected contact, typed "users" and enabled. selectedContact must
     * already be set. When the stored expiry has passed, the request waits for a refresh-token
     * login and is sent only from onSuccess; a failed login goes to handleUnauthorized instead.
     */
    public void addRecipientToWorkflow() {
        ArrayList<Recipient> recipients = new ArrayList<>();
        Recipient recipient = new Recipient();

        recipient.setOrder(getIntent().getIntExtra("order", 0));
        recipient.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        recipient.setRole(getIntent().getStringExtra("role"));
        recipient.setName(selectedContact.getUserName());
        recipient.setEmail(selectedContact.getUserEmail());
        recipient.setType("users");
        recipient.setEnabled(true);
        recipients.add(recipient);

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    AddRecipientToWorkflow addRecipientToWorkflow = new AddRecipientToWorkflow(
                            PackageCreator.getInstance(ContactList.this).getPackageId(),
                            recipients);
                    new AddRecipientToWorkflowTask(ContactList.this).execute(addRecipientToWorkflow);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            AddRecipientToWorkflow addRecipientToWorkflow = new AddRecipientToWorkflow(
                    PackageCreator.getInstance(this).getPackageId(), recipients);
            new AddRecipientToWorkflowTask(this).execute(addRecipientToWorkflow);
        }
    }

    /**
     * Same shape as addRecipientToWorkflow, but it sends a single recipient of type "user" without
     * setting enabled, through UpdateRecipientTask.
     */
    public void updateRecipientFlow() {
        final Recipient recipient = new Recipient();

        recipient.setOrder(getIntent().getIntExtra("order", 0));
        recipient.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        recipient.setRole(getIntent().getStringExtra("role"));
        recipient.setName(selectedContact.getUserName());
        recipient.setEmail(selectedContact.getUserEmail());
        recipient.setType("user");

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    UpdateRecipient updateRecipient = new UpdateRecipient(PackageCreator.getInstance(
                            ContactList.this).getPackageId(), recipient);
                    new UpdateRecipientTask(ContactList.this).execute(updateRecipient);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            UpdateRecipient updateRecipient = new UpdateRecipient(PackageCreator.getInstance(this)
                    .getPackageId(), recipient);
            new UpdateRecipientTask(this).execute(updateRecipient);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setupToolbar(getString(R.string.contacts), true);

        // The account detail is used directly, so it must already be stored before this screen
        // opens.
        servicePlan = AccountHelper.getAccountDetail(this).getServicePlan();

        enterpriseContactOnly = getIntent().getBooleanExtra("is_enterpise_contact_only", true);

        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateMenuItems and selectContact can toggle items later;
        // selectContact needs it already set.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_contact_list, menu);
        // The menu always starts in the no-selection state.
        updateMenuItems();

        MenuItem searchItem = menu.findItem(R.id.action_search);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setMaxWidth(Integer.MAX_VALUE);
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            tintSearchIcon(searchView);
            searchView.setQueryHint(getString(R.string.search));
            searchView.setOnQueryTextListener(this);
            searchView.setOnSearchClickListener(v -> onSearchOpened(v));
            searchView.setOnCloseListener(() -> onSearchClosed());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up goes through onSupportNavigateUp so a selection is cleared before the screen can
            // be left.
            onSupportNavigateUp();
            return true;
        } else if (menuItem.getItemId() == R.id.action_done) {
            // Unlike proceedWithContact, delegate signing here returns the selected contact rather
            // than the dialog's values.
            if (getIntent().getBooleanExtra("delegate_signing", false)) {
                Intent intent = new Intent();
                intent.putExtra("email", selectedContact.getUserEmail());
                intent.putExtra("contact_name", selectedContact.getUserName());
                setResult(RESULT_OK, intent);
                finish();
            } else if (getIntent().getBooleanExtra("change_recipient", false)) {
                updateRecipientFlow();
            } else {
                addRecipientToWorkflow();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItemTitle(menu.findItem(R.id.action_search));
        tintMenuItemTitle(menu.findItem(R.id.action_done));
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean isSearching() {
        return searchOpened;
    }

    /** A contact was added from the personal tab's dialog: the personal list loads again from its first page. */
    public void reloadContacts() {
        personalFragment.onSearchSubmit("");
    }

    public void selectContact(ContactListResponse.Contact contact) {
        selectedContact = contact;
        optionsMenu.findItem(R.id.action_done).setVisible(true);
        optionsMenu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Keeps pages in the order they were added; each page's tab title lives in its arguments
     * bundle under "title".
     */
    static class PagerAdapterImpl extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public PagerAdapterImpl(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only fragments added through addFragment carry a title argument.
            return (CharSequence) fragments.get(position).getArguments().get("title");
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            Bundle args = new Bundle();
            args.putString("title", title);
            // Any arguments the fragment already had are replaced by this bundle.
            fragment.setArguments(args);
            fragments.add(fragment);
        }
    }
}
