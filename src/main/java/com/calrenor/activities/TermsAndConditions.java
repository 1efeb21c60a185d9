/*
 * Shows the terms of service and privacy policy as two swipeable tabs once the terms are fetched.
 * onCreate sets up the toolbar, reads whether to open on the privacy tab and starts TermsTask.
 * onTermsLoaded takes the fetched response, sets the title and only then builds the pager and
 * tabs. The agree menu action opens a privacy policy dialog titled with the terms name.
 */
package com.calrenor.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sh80.R;
import com.calrenor.sdk.apis.v3.registration.Terms;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;
import com.calrenor.tasks.TermsTask;
import com.calrenor.ui.TermsAndConditionsFragment;
import com.calrenor.dialogs.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.List;

public class TermsAndConditions extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Null until onTermsLoaded runs, and showTermsDialog does nothing while it is null.
     */
    private TermsAndConditionsResponse termsResponse;
    private boolean openPrivacyPolicy;

    private void setupTabs() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        setupPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getLevelFiveColor(), getLevelTwoColor());
        tabLayout.setSelectedTabIndicatorColor(getLevelTwoColor());
        tabLayout.setBackgroundColor(getLevelOneColor());
    }

    /**
     * Page order fixes the indexes, 0 for terms of service and 1 for privacy policy, which is why
     * openPrivacyPolicy selects item 1.
     */
    private void setupPager(ViewPager viewPager) {
        TermsPagerAdapter adapter = new TermsPagerAdapter(getSupportFragmentManager());
        adapter.addPage(TermsAndConditionsFragment.newInstance(termsResponse, "terms_of_service"), getString(R.string.TERMS_OF_SERVICE_BUTTON_TITLE));
        adapter.addPage(TermsAndConditionsFragment.newInstance(termsResponse, "privacy_policy"), getString(R.string.PRIVACY_POLICY_BUTTON_TITLE));
        viewPager.setAdapter(adapter);

        if (openPrivacyPolicy) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * A dialog already shown under the same tag is removed in the same transaction, so a repeated
     * tap replaces it, and the back-stack entry lets Back close the dialog.
     */
    public void showTermsDialog() {
        if (termsResponse == null) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        String title = termsResponse.getName();
        DialogFragment dialogFragment = PrivacyPolicyDialog.newInstance(title);
        Fragment prev = fragmentManager.findFragmentByTag(dialogFragment.getClass().getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        dialogFragment.show(ft, PrivacyPolicyDialog.class.getCanonicalName());
    }

    /**
     * Expects a non-null response with a name; the field is set before setupTabs because the pages
     * are built from it.
     */
    public void onTermsLoaded(TermsAndConditionsResponse termsResponse) {
        toolbar.setTitle(termsResponse.getName().toUpperCase());
        this.termsResponse = termsResponse;
        setupTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        toolbar = findViewById(R.id.tool_bar);
        setShowHomeUp(true);
        setSupportActionBar(toolbar);
        styleToolbar(toolbar);

        openPrivacyPolicy = getIntent().getBooleanExtra("key_open_privacy_policy", false);
        new TermsTask(this).execute(new Terms());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.terms_and_conditions_menu, menu);

        // Coming from sign-up hides the menu's first item, chosen by position rather than by id.
        boolean comingFromSignUp = getIntent().getBooleanExtra("from_sign_up", false);

        if ( comingFromSignUp ) {
            menu.getItem(0).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.agree:
                showTermsDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItem(menu.findItem(R.id.agree));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fragments and titles sit in two parallel lists filled together by addPage, so one position
     * indexes both; pages must be added before the adapter is set on the pager.
     */
    static class TermsPagerAdapter extends FragmentPagerAdapter {
        private final List<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TermsPagerAdapter(androidx.fragment.app.FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addPage(androidx.fragment.app.Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
