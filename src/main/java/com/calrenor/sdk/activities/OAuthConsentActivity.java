/*
 * Shows a provider consent page in a WebView and turns the outcome into this activity's result.
 * onCreate reads "authentication_type" and hands the WebView, with this activity as
 * ActionListener, to one of three loader singletons: Microsoft for OFFICE_365 and
 * AZURE_ACTIVE_DIRECTORY, a generic loader for OAUTH2 and OIDC, and a CSC loader. A missing type
 * or missing client id ends the activity at once with RESULT_CANCELED. Afterwards the loader calls
 * back: onCancel returns RESULT_OK, onMessage shows an error or closes, and onTimeout only hides
 * the loading dialog. For CSC, the loader's authorized flag and authCode are state shared with
 * that singleton.
 */
package com.calrenor.sdk.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.oauth.CscOAuthLoader;
import com.calrenor.sdk.oauth.GenericOAuthLoader;
import com.calrenor.sdk.oauth.MicrosoftOAuthLoader;
import com.calrenor.sdk.listeners.ActionListener;
import com.calrenor.sdk.util.DialogUtils;

import java.util.Objects;

public class OAuthConsentActivity extends AuthenticatedActivity implements ActionListener {

    /**
     * Loading dialog shown from onCreate; the callbacks and early exits dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Its signature matches DialogInterface.OnClickListener, so it can be passed as a method
     * reference; closing the error dialog ends the activity.
     */
    private void onErrorDialogDismissed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onCancel() {

        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        final String authType = getIntent().getStringExtra("authentication_type");

        // For CSC, the result carries the loader's authCode and the loader is marked authorized.
        // Other types return RESULT_OK with no data.
        if (authType != null && !authType.isEmpty() && authType.equals("CSC")) {
            CscOAuthLoader.getInstance().authorized = true;
            Intent intent = new Intent();
            intent.putExtra("authCode", CscOAuthLoader.getInstance().authCode);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }

        finish();
    }

    @Override
    public void onTimeout() {
        // A timeout only hides the loading dialog; the page stays open.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityOauthConsent);

        WebView webView = findViewById(ResourceIds.webView);
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        tintToolbar(toolbar);

        // requireNonNull fails at once if setSupportActionBar did not install the toolbar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayShowTitleEnabled(true);
        setTitle(getString(StringIds.oauthTitle).toUpperCase());
        progressDialog = ProgressDialog.show(OAuthConsentActivity.this, "", getString(StringIds.loading));

        final String authType = getIntent().getStringExtra("authentication_type");

        // With no type there is no loader to pick, so the caller gets RESULT_CANCELED.
        if (authType == null || authType.isEmpty()) {
            progressDialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            switch (authType) {
                case "OFFICE_365":
                    String clientId = getIntent().getStringExtra("client_id");
                    String loginHint = getIntent().getStringExtra("login_hint");
                    String oAuthTenantId = getIntent().getStringExtra("tenant_id");

                    // Without a client id the login page cannot be requested, so the activity
                    // cancels. Login hint and tenant are passed on as read, even when null.
                    if (clientId != null && !clientId.isEmpty())
                        MicrosoftOAuthLoader.getInstance().loadLoginPage(webView, this, clientId, loginHint, oAuthTenantId);
                    else {
                        progressDialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    break;
                case "OAUTH2":
                case "OIDC":

                    // No value is checked in this branch. Everything goes straight to the generic
                    // loader, including authType so it can tell OAUTH2 from OIDC.
                    String externalOAuthBaseUrl = getIntent().getStringExtra("key_external_oauth_base_url");
                    String externalOAuthScope = getIntent().getStringExtra("key_external_oauth_scope");
                    clientId = getIntent().getStringExtra("client_id");
                    loginHint = getIntent().getStringExtra("login_hint");
                    String oAuthResource = getIntent().getStringExtra("key_oauth_resource");

                    GenericOAuthLoader.getInstance().loadOAuthPage(webView, this, externalOAuthBaseUrl, externalOAuthScope, clientId, loginHint, oAuthResource, authType);

                    break;
                // Same path as OFFICE_365: the Microsoft loader with client id, login hint and
                // tenant.
                case "AZURE_ACTIVE_DIRECTORY":
                    clientId = getIntent().getStringExtra("client_id");
                    loginHint = getIntent().getStringExtra("login_hint");
                    oAuthTenantId = getIntent().getStringExtra("tenant_id");

                    if (clientId != null && !clientId.isEmpty())
                        MicrosoftOAuthLoader.getInstance().loadLoginPage(webView, this, clientId, loginHint, oAuthTenantId);
                    else {
                        progressDialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    break;
                case "CSC":

                    clientId = getIntent().getStringExtra("client_id");

                    String baseUrl = getIntent().getStringExtra("base_url");
                    String cscScope = getIntent().getStringExtra("csc_scope");

                    String credentialId = getIntent().getStringExtra("csc_credential_id");
                    // csc_nos defaults to 0 when the extra is absent.
                    int nos = getIntent().getIntExtra("csc_nos", 0);
                    String hash = getIntent().getStringExtra("csc_hash");
                    String documentName = getIntent().getStringExtra("key_document_name");

                    if (clientId != null && !clientId.isEmpty())
                        CscOAuthLoader.getInstance().loadAuthorizationPage(webView, this, clientId, baseUrl, cscScope, credentialId, nos, hash, documentName);
                    else {
                        progressDialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    break;
            }
        }
    }

    @Override
    public void onMessage(String result) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        final String authType = getIntent().getStringExtra("authentication_type");

        // Clears the CSC loader's authorized flag, the flag onCancel sets, so a reported message
        // leaves CSC unauthorized.
        if (authType != null && !authType.isEmpty() && authType.equals("CSC")) {
            CscOAuthLoader.getInstance().authorized = false;
        }

        // "cancel" in any letter case closes without calling setResult, so the caller gets
        // Android's default RESULT_CANCELED. Any other text is shown as an error, and dismissing
        // that dialog finishes the activity.
        if (result.equalsIgnoreCase("cancel")) {
            finish();
        } else {
            DialogUtils.showErrorDialog(this, result, this::onErrorDialogDismissed);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the consent screen directly, with no result set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
