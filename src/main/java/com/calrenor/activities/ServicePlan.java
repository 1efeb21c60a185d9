/*
 * Shows the account's service plan type and usage counters on a navigation-drawer screen. onCreate
 * sets up the drawer and gives its adapter the document statistics and unread-notification value
 * from the intent. It then finds the text views and calls loadPlanData. Each response handler
 * shows an error dialog for a null response or one carrying a message. Otherwise it fills only the
 * views whose data is present, leaving the rest as the layout set them. formatSize turns numeric
 * sizes into whole KB or MB and capitalises values that are not numbers.
 */
package com.calrenor.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.tasks.AccountInfoTask;
import com.calrenor.tasks.AccountStatisticsUsageTask;
import com.calrenor.navigation.NavigationDrawer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.AccountInfo;
import com.calrenor.sdk.apis.v2.AccountStatisticsUsage;
import com.calrenor.sdk.apis.v2.responses.AccountInfoResponse;
import com.calrenor.sdk.apis.v2.responses.AccountStatisticsUsageResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

public class ServicePlan extends DrawerActivity {

    /**
     * Filled by the two response handlers; each keeps its layout text when its value is missing.
     */
    private TextView accountTypeText;
    private TextView storageText;
    private TextView workflowsText;
    private TextView templatesText;
    private TextView usersText;
    private TextView signaturesText;

    /**
     * Creates the drawer adapter over this activity's drawer layout, then attaches click listeners
     * and loads branding. onCreate uses menuAdapter straight after initNavigationDrawer, so it
     * must be set by then.
     */
    @Override
    public void initDrawerContent() {
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setupClickListeners();
        menuAdapter.loadBranding();
    }

    /**
     * Both requests start together after any token refresh. Their results arrive independently
     * through onAccountInfoLoaded and onStatisticsUsageLoaded.
     */
    public void loadPlanData() {
        // Uses the user token expiry with the refresh_token grant; if refreshing fails,
        // handleUnauthorized runs and neither request starts.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // Both tasks use execute, so they share AsyncTask's serial executor, with the
                    // statistics request queued first.
                    new AccountStatisticsUsageTask(ServicePlan.this).execute(new AccountStatisticsUsage());
                    new AccountInfoTask(ServicePlan.this).execute(new AccountInfo());
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            new AccountStatisticsUsageTask(this).execute(new AccountStatisticsUsage());
            new AccountInfoTask(this).execute(new AccountInfo());
        }
    }

    /**
     * Divides by 1024 and rounds to whole KB, switching to whole MB at 1024 KB or more. For
     * example, "524288" gives 512 KB, and "104857600" gives 102400 KB and so 100 MB. Rounding
     * happens before the comparison, so 1048064 gives 1023.5, rounds to 1024 and shows as 1 MB. A
     * value that does not parse as a float keeps its first letter and has the rest lower-cased, so
     * "UNLIMITED" becomes "Unlimited".
     */
    public String formatSize(String size) {
        String formattedValue;
        try {
            float sizeFloatValue = Float.parseFloat(size);
            float storageInKilo = sizeFloatValue / 1024;
            storageInKilo = Math.round(storageInKilo);
            if (storageInKilo < 1024) {
                formattedValue = (int) Math.round(storageInKilo) + " KB";
            } else {
                float storageInMega = storageInKilo / 1024;
                storageInMega = Math.round(storageInMega);
                formattedValue = (int) Math.round(storageInMega) + " MB";
            }
        } catch (Exception e) {
            formattedValue = size.charAt(0) + size.substring(1).toLowerCase();
        }
        return formattedValue;
    }

    /**
     * Checked in order: null response, then server message, then plan type; a type such as
     * "PREMIUM" is shown as "Premium". A null or empty type leaves the account type text
     * unchanged.
     */
    public void onAccountInfoLoaded(AccountInfoResponse accountInfo) {
        if (accountInfo == null) {
            DialogUtils.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
        } else if (accountInfo.getMessage() != null) {
            DialogUtils.showErrorDialog(this, accountInfo.getMessage());
        } else if (accountInfo.getServicePlan().getType() != null && !accountInfo.getServicePlan().getType().isEmpty()) {
            accountTypeText.setText(accountInfo.getServicePlan().getType().charAt(0) + accountInfo.getServicePlan().getType().substring(1).toLowerCase());
        }
    }

    @SuppressLint("SetTextI18n")
    public void onStatisticsUsageLoaded(AccountStatisticsUsageResponse usage) {
        if (usage == null) {
            DialogUtils.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
        } else if (usage.getMessage() != null) {
            DialogUtils.showErrorDialog(this, usage.getMessage());
        } else {
            if (usage.getStorage().getConsumed() != null && !usage.getStorage().getConsumed().isEmpty()) {
                // Storage values go through formatSize instead, giving text such as 512 KB/100 MB.
                String storageConsumed = formatSize(usage.getStorage().getConsumed());
                String storageAllowed = formatSize(usage.getStorage().getAllowed());
                storageText.setText(storageConsumed + "/" + storageAllowed);
            }
            if (usage.getWorkFlows().getConsumed() != null && !usage.getWorkFlows().getConsumed().isEmpty()) {
                String workFlowAllowed = usage.getWorkFlows().getAllowed().charAt(0) + usage.getWorkFlows().getAllowed().substring(1).toLowerCase();
                workflowsText.setText(usage.getWorkFlows().getConsumed() + "/" + workFlowAllowed);
            }

            if (usage.getTemplates().getConsumed() != null && !usage.getTemplates().getConsumed().isEmpty()) {
                String templatesAllowed = usage.getTemplates().getAllowed().charAt(0) + usage.getTemplates().getAllowed().substring(1).toLowerCase();
                templatesText.setText(usage.getTemplates().getConsumed() + "/" + templatesAllowed);
            }

            if (usage.getUsers().getConsumed() != null && !usage.getUsers().getConsumed().isEmpty()) {
                String usersAllowed = usage.getUsers().getAllowed().charAt(0) + usage.getUsers().getAllowed().substring(1).toLowerCase();
                usersText.setText(usage.getUsers().getConsumed() + "/" + usersAllowed);
            }
            if (usage.getSignatures().getConsumed() != null && !usage.getSignatures().getConsumed().isEmpty()) {
                String signatureAllowed = usage.getSignatures().getAllowed().charAt(0) + usage.getSignatures().getAllowed().substring(1).toLowerCase();
                signaturesText.setText(usage.getSignatures().getConsumed() + "/" + signatureAllowed);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_plan);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        initNavigationDrawer();
        setToolbarTitle(getString(R.string.ACTIVATION_PAGE_LABEL_SERVICE_PLAN).toUpperCase());
        // The drawer's document statistics and unread-notification value come from the launching
        // intent rather than a request; updateNotificationBadge runs once both are set.
        menuAdapter.setDocumentStatistics((DocumentStatisticsResponse) getIntent().getSerializableExtra("document_statistics"));
        menuAdapter.setUnreadNotification(getIntent().getStringExtra("unread_notification"));
        menuAdapter.updateNotificationBadge();
        accountTypeText = findViewById(R.id.account_type);
        storageText = findViewById(R.id.storage);
        workflowsText = findViewById(R.id.workflows);
        templatesText = findViewById(R.id.templates);
        usersText = findViewById(R.id.users);
        signaturesText = findViewById(R.id.signature);
        // Loading starts only after every text view has been found, because the response handlers
        // write into them.
        loadPlanData();
    }

}
