package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.CSCAccessTokenRequest;
import com.calrenor.sdk.apis.csc.InfoRequest;
import com.calrenor.sdk.apis.csc.SigningServerInfoRequest;
import com.calrenor.sdk.apis.csc.responses.CredentialsListResponse;
import com.calrenor.sdk.apis.csc.responses.InfoResponse;
import com.calrenor.sdk.apis.csc.responses.SigningServerInfoResponse;
import com.calrenor.sdk.asynctasks.csc.AccessTokenTask;
import com.calrenor.sdk.asynctasks.csc.InfoTask;
import com.calrenor.sdk.asynctasks.csc.SigningServerInfoTask;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.oauth.OAuthConsentLauncher;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;

import java.util.Arrays;

/**
 * A viewer (pending or draft) that signs a field through a CSC signing server: the server's details
 * (host, client id), its service info, the service consent (request code 10012), the token and the
 * credentials list, whose ids the signer screen then offers.
 */
public abstract class SigningServerActivity extends AbstractSigningActivity {

    @Override
    public void fetchSigningServerInfo(String serverName) {
        super.fetchSigningServerInfo(serverName);
        AppConfig.setSigningServer(serverName);
        new SigningServerInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SigningServerInfoRequest(serverName));
    }

    /** The CSC calls read the host as base URL, the OAuth client id as api host and the server name as client id. */
    public void onSigningServerInfoLoaded(SigningServerInfoResponse response) {
        AppConfig.setBaseUrl(response.getHostUrl());
        AppConfig.setApiHost(response.getClientId());
        AppConfig.setClientId(response.getName());
        new InfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new InfoRequest());
    }

    public void onSigningServerInfoError(SigningServerInfoResponse response) {
        showError(response.getErrorDescription());
    }

    public void onInfoLoaded(InfoResponse response) {
        AppConfig.setCdnUrl(response.getOauth2());
        OAuthConsentLauncher.startCscServiceConsent(this, 10012, AppConfig.getApiHost(), AppConfig.getCdnUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10012 && resultCode == RESULT_OK) {
            AccessTokenTask task = new AccessTokenTask(this);
            task.setServerName(signingServerName);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CSCAccessTokenRequest(AppConfig.getCdnUrl(), data.getStringExtra("authCode"), AppConfig.getApiHost(), null));
        }
    }

    /** The credential ids fill the signer's credential list; the field chosen opens the signer. */
    @Override
    public void onCredentialsLoaded(Response credentials) {
        super.onCredentialsLoaded(credentials);
        AppConfig.setAllowedHosts(Arrays.asList(((CredentialsListResponse) credentials).getCredentialIDs()));
        ((DigitalSignatureView) activeView).launchPackageSigner();
    }
}
