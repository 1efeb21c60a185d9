/*
 * Shows a checkable list of level-of-assurance values and hands the chosen ones back to the
 * caller. onCreate fills the adapter from the stored user role's setting when there is one, and
 * otherwise from the built-in list. It then pre-checks whatever arrived in the "selectedLOA"
 * extra. onSelectionChanged rebuilds the menu so that Done appears only while something is
 * checked. Done returns the joined selection under "LOA" with RESULT_OK.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.R;
import com.calrenor.sdk.adapters.LevelOfAssuranceAdapter;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.util.SdkUtils;

import java.util.Objects;

public class ChangeLevelOfAssurance extends AuthenticatedActivity {

    private RecyclerView recyclerView;
    private LevelOfAssuranceAdapter adapter;
    /**
     * Fallback values, used only when no user role or no user setting is stored.
     */
    private final String[] levelsOfAssurance ={
            "ELECTRONIC_SEAL",
            "ADVANCED_ELECTRONIC_SIGNATURE",
            "HIGH_TRUST_ADVANCED",
            "QUALIFIED_ELECTRONIC_SIGNATURE",
            "ADVANCED_ELECTRONIC_SEAL",
            "QUALIFIED_ELECTRONIC_SEAL",
            "ELECTRONIC_SIGNATURE"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_level_of_assurance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tintToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.level_of_assurance).toUpperCase());

        GetUserRoleResponse userRoleResponse = AppSettings2.getUserRole(this);
        // This is null when the caller passed no extra, and it is handed to addSelected unchanged.
        String[] selectedLOA = (String[]) getIntent().getSerializableExtra("selectedLOA");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // A stored role without a user setting also falls back to the built-in list, so the
        // adapter always gets some list.
        if (userRoleResponse != null && userRoleResponse.getUserSetting() != null) {
            adapter = new LevelOfAssuranceAdapter(this, userRoleResponse.getUserSetting().getListLevelOfAssurance());
        } else {
            adapter = new LevelOfAssuranceAdapter(this, levelsOfAssurance);
        }
        adapter.addSelected(selectedLOA);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_level_of_assurance, menu);
        // Done is hidden until the adapter reports a selection; invalidateOptionsMenu in
        // onSelectionChanged re-runs this method so visibility tracks the checks.
        menu.findItem(R.id.action_done).setVisible(adapter != null && adapter.hasSelection());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (recyclerView != null) {
                LevelOfAssuranceAdapter adapter = (LevelOfAssuranceAdapter)
                        recyclerView.getAdapter();
                // With nothing checked, Done does nothing and the screen stays open, so the caller
                // never receives an empty "LOA" result.
                if (adapter != null && !adapter.getSelected().isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("LOA", SdkUtils.joinValues(adapter.getSelected()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Leaving through Up sets no result, so the caller sees RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItemTitle(menu.findItem(R.id.action_done));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Public hook for selection changes; it only forces the menu to be rebuilt.
     */
    public void onSelectionChanged() {
        invalidateOptionsMenu();
    }
}
