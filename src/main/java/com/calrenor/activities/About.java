package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.adapters.AboutInfoAdapter;
import com.calrenor.model.LabeledValue;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.responses.AboutResponse;
import com.calrenor.sdk.http.AuthHelper;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.AboutTask;

import java.util.ArrayList;

public class About extends BaseActivity {

    private AboutInfoAdapter aboutAdapter;
    private ArrayList<LabeledValue> aboutItems;

    /**
     * Callback for the token-refresh path (loadAboutAfterAuthentication). On failure, the response
     * goes to handleUnauthorized.
     */
    private void handleLoginAuthentication(boolean success, boolean needsLogin, AuthenticationResponse response) {
        if (success)
            new AboutTask(this).execute(new AboutApp());
        else
            handleUnauthorized(response);
    }

    /**
     * Callback for the client-credentials path (loadAboutAfterLogin). A failure is ignored, so the
     * server rows stay blank and no dialog appears.
     */
    private void handleRefreshAuthentication(boolean success, boolean needsLogin, AuthenticationResponse response) {
        if (success)
            new AboutTask(this).execute(new AboutApp());
    }

    /**
     * The "is_from_login" flag is passed on so the next screen knows the same origin.
     */
    private void openAcknowledgements(View view) {
        Intent i = new Intent(this, Acknowledgements.class);
        i.putExtra("is_from_login", getIntent().getBooleanExtra("is_from_login", false));
        startActivity(i);
    }

    public void loadAboutAfterAuthentication() {
        AuthHelper.refreshTokenIfExpired(this, (success, needsLogin, response) -> handleLoginAuthentication(success, needsLogin, response));
    }

    public void loadAboutAfterLogin() {
        AuthHelper.authenticateClientCredentials(this, (success, needsLogin, response) -> handleRefreshAuthentication(success, needsLogin, response));
    }

    /**
     * Rows are matched by their localized label, case-insensitively, so only the SDK version,
     * patent and server build rows change. The app version and build rows keep their local values.
     * A null response or any status other than 200 shows an error dialog and leaves the list
     * unchanged.
     */
    public void populateAboutInfo(AboutResponse response) {
        if (response == null || response.getStatusCode() != 200) {
            DialogUtils.showErrorDialog(this, response == null ? getString(R.string.COMMON_ERROR_MSG) : response.getMessage());
            return;
        }

        for (int i = 0; i < aboutItems.size(); i++) {
            if (aboutItems.get(i).getKey().equalsIgnoreCase(getString(R.string.ABOUT_LABEL_VERSION))) {
                aboutItems.get(i).setValue(response.getVersion());
            } else if (aboutItems.get(i).getKey().equalsIgnoreCase(getString(R.string.ABOUT_LABEL_US_PATENT))) {
                aboutItems.get(i).setValue(response.getPatents().getUsPatentNo());
            } else if (aboutItems.get(i).getKey().equalsIgnoreCase(getString(R.string.ABOUT_LABEL_SERVER_BUILD_NO))) {
                aboutItems.get(i).setValue(response.getBuild());
            }
        }
        aboutAdapter.notifyDataSetChanged();

        TextView copyRight = findViewById(R.id.copy_right);
        if (response.getCopyright() != null)
            copyRight.setText(String.format("\u00A9 %s", response.getCopyright()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        String title = getString(R.string.MAIN_MENU_ABOUT).toUpperCase();
        setupToolbar(title, true, true);

        ListView listView = findViewById(R.id.list_view);

        aboutItems = new ArrayList<>();

        String appVersion = SdkUtils.getAppVersionName(this);
        LabeledValue appVers = new LabeledValue(getString(R.string.ABOUT_LABEL_APP_VERSION),
                appVersion);
        aboutItems.add(appVers);

        // The value is the version code followed by two fixed suffixes; for example, a version
        // code of 57 gives "57.140622.0c3808cc".
        String buildNo = SdkUtils.getAppVersionCode(this) + ".140622" + ".0c3808cc";
        LabeledValue appBuildNo = new LabeledValue(getString(R.string.ABOUT_LABEL_APP_BUILD_NO),
                buildNo);
        aboutItems.add(appBuildNo);

        LabeledValue sdkVersion = new LabeledValue(getString(R.string.ABOUT_LABEL_VERSION),
                "");
        aboutItems.add(sdkVersion);

        LabeledValue serverBuildNo = new LabeledValue(getString(R.string.ABOUT_LABEL_SERVER_BUILD_NO),
                "");
        aboutItems.add(serverBuildNo);

        LabeledValue currentUrlVers = new LabeledValue(getString(R.string.APP_SETTINGS_ULR_PLACEHOLDER),
                SessionPreferences.getBaseUrl());
        aboutItems.add(currentUrlVers);

        LabeledValue usPatentNo = new LabeledValue(getString(R.string.ABOUT_LABEL_US_PATENT),
                "");
        aboutItems.add(usPatentNo);

        aboutAdapter = new AboutInfoAdapter(this, aboutItems);
        listView.setAdapter(aboutAdapter);

        TextView acknowledgementTextView = findViewById(R.id.acknowledgement);
        acknowledgementTextView.setOnClickListener(view -> openAcknowledgements(view));

        TextView tvInstallationName = findViewById(R.id.tv_installation_name);
        // The null check avoids a crash when no settings are cached. Each call parses the stored
        // JSON again.
        if (SessionPreferences.loadSystemSettings(this) != null) {
            tvInstallationName.setText(SessionPreferences.loadSystemSettings(this).getInstallationName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every return to the foreground, so the server request repeats each time.
        boolean isFromLogin = getIntent().getBooleanExtra("is_from_login", false);

        if (isFromLogin) {
            loadAboutAfterLogin();
        } else {
            loadAboutAfterAuthentication();
        }
    }
}
