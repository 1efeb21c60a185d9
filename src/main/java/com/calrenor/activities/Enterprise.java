/*
 * Shows the enterprise section of a profile as a vertical list of label and value rows. onCreate
 * sets the layout and toolbar, reads the ProfileResponse serialized under the "profile_info" extra
 * and passes it to showProfileList. showProfileList gets four rows from buildProfileItems and
 * binds them to the RecyclerView with an adapter, a vertical linear layout manager and a gray
 * divider. Any value that is null or empty is shown as "-".
 */
package com.calrenor.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sh80.R;
import com.calrenor.adapters.EnterpriseDataAdapter;
import com.calrenor.models.EnterpriseData;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.helper.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @description Class to display the Enterprise details of the profile passed to this screen.
 */
public class Enterprise extends BaseActivity {
    /**
     * Must run after setContentView, because it looks up rv_enterprise_data in the inflated
     * layout; onCreate keeps that order.
     */
    private void showProfileList(ProfileResponse profileResponse) {
        List<EnterpriseData> profileItems = buildProfileItems(profileResponse);
        RecyclerView profileItemsRecyclerView = findViewById(R.id.rv_enterprise_data);
        EnterpriseDataAdapter enterpriseDataAdapter = new EnterpriseDataAdapter(profileItems, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, getResources().getColor(R.color.darker_gray), 1.0F);
        profileItemsRecyclerView.setLayoutManager(linearLayoutManager);
        profileItemsRecyclerView.setAdapter(enterpriseDataAdapter);
        profileItemsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Returns exactly four rows in fixed order: enterprise name, owner, owner email, mobile
     * number. Each value falls back to "-" when it is null or empty. Both profileResponse and
     * getEnterprise() must be non-null, or the first getter call throws a NullPointerException.
     */
    public List<EnterpriseData> buildProfileItems(ProfileResponse profileResponse) {
        List<EnterpriseData> enterpriseDataList = new ArrayList<>();
        EnterpriseData enterpriseName = new EnterpriseData();
        enterpriseName.setLabel(getString(R.string.INVITATIONS_PAGE_LABEL_ENTERPRISE_NAME));
        // The null check must come before isEmpty. For example, an empty name "" fails the second
        // test and the row shows "-".
        if (profileResponse.getEnterprise().getEnterpriseName() != null && !profileResponse.getEnterprise().getEnterpriseName().isEmpty())
            enterpriseName.setValue(profileResponse.getEnterprise().getEnterpriseName());
        else
            enterpriseName.setValue("-");
        enterpriseDataList.add(enterpriseName);

        //Enterprise owner
        EnterpriseData owner = new EnterpriseData();
        owner.setLabel(getString(R.string.PROFILE_ENTERPRISE_PAGE_LABEL_OWNER));
        if (profileResponse.getEnterprise().getOwner() != null && !profileResponse.getEnterprise().getOwner().isEmpty())
            owner.setValue(profileResponse.getEnterprise().getOwner());
        else
            owner.setValue("-");
        enterpriseDataList.add(owner);

        //Enterprise owner email address
        EnterpriseData emailAddress = new EnterpriseData();
        emailAddress.setLabel(getString(R.string.COMMON_PLACEHOLDER_EMAIL));
        if (profileResponse.getEnterprise().getOwnerEmail() != null && !profileResponse.getEnterprise().getOwnerEmail().isEmpty())
            emailAddress.setValue(profileResponse.getEnterprise().getOwnerEmail());
        else
            emailAddress.setValue("-");
        enterpriseDataList.add(emailAddress);


        //Enterprise owner contact
        EnterpriseData mobileNumber = new EnterpriseData();
        mobileNumber.setLabel(getString(R.string.PROFILE_ENTERPRISE_PAGE_LABEL_MOBILE));
        if (profileResponse.getEnterprise().getMobileNumber() != null && !profileResponse.getEnterprise().getMobileNumber().isEmpty())
            mobileNumber.setValue(profileResponse.getEnterprise().getMobileNumber());
        else
            mobileNumber.setValue("-");
        enterpriseDataList.add(mobileNumber);

        return enterpriseDataList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setupToolbar(getString(R.string.PROFILE_ENTERPRISE_PAGE_TITLE).toUpperCase(), true, true);
        // The launching intent must carry a serialized ProfileResponse under "profile_info". A
        // missing extra reaches buildProfileItems as null.
        ProfileResponse profileResponse = (ProfileResponse) getIntent().getSerializableExtra("profile_info");
        showProfileList(profileResponse);
    }
}
