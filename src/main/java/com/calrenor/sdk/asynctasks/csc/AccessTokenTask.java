/*
 * Fetches a CSC access token in the background and, on a 200, stores it in AppConfig and starts
 * the next step for the kind of activity. An AbstractSigningActivity gets a CredentialsListTask
 * for serverName. Any other activity runs a SignatureSignHashTask in sandbox mode, or else
 * PackageSigner.signDocumentSad. Statuses other than 200 go to the activity's error display. A
 * null result stops after the base class's handling. setServerName must be called before execute
 * for the credentials-list path.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.csc.CSCAccessTokenRequest;
import com.calrenor.sdk.apis.csc.CredentialsListRequest;
import com.calrenor.sdk.apis.csc.SignatureSignHashRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.http.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AccessTokenTask extends CommonAsyncTask<CSCAccessTokenRequest, Void, AuthenticationResponse> {

    protected ProgressDialog dialog;
    /**
     * Passed to CredentialsListRequest; it is null if setServerName was never called.
     */
    private String serverName;

    public AccessTokenTask(Activity _activity) {

        super(_activity);
        // A null result then shows the generic error dialog without finishing the activity.
        finishOnNullResponse = false;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // isDialogWillShow is read again in onPostExecute. Turning it off between the two calls
        // would leave this dialog showing.
        if (isDialogWillShow)
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.PLEASE_WAIT));
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    protected AuthenticationResponse doInBackground(CSCAccessTokenRequest... accessTokenRequests) {
        return (AuthenticationResponse) accessTokenRequests[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse accessTokenResponse) {
        super.onPostExecute(accessTokenResponse);

        if (isDialogWillShow)
            dismissDialog(dialog);

        // The base class has already shown the generic error for a null result, if its flags allow
        // it.
        if (accessTokenResponse == null)
            return;

        if (accessTokenResponse.getStatusCode() == 200) {

            if (activity instanceof AbstractSigningActivity) {

                // Stores the token type and token joined by one space: type "T" and token "abc"
                // give "T abc".
                AppConfig.setWebsocketUrl(accessTokenResponse.getTokenType() + " " + accessTokenResponse.getAccessToken());
                CredentialsListTask credentialsListTask = new CredentialsListTask(activity);
                // Forces the progress dialog on for the follow-up task, whatever this task's flag
                // was.
                credentialsListTask.setDialogWillShow(true);
                CredentialsListRequest credentialsListRequest = new CredentialsListRequest(serverName);
                // The thread-pool executor lets this task run alongside other tasks instead of
                // queuing on AsyncTask's default serial executor.
                credentialsListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, credentialsListRequest);

            } else {

                // The raw access token is stored here and read back by getFtpUrl below for the
                // sign-hash request.
                AppConfig.setFtpUrl(accessTokenResponse.getAccessToken());
                if (AppConfig.isSandboxMode()) {

                    SignatureSignHashTask signatureSignHashTask = new SignatureSignHashTask(activity);
                    List<String> appVersions = new ArrayList<String>();
                    appVersions.add(AppConfig.getAppVersion());
                    SignatureSignHashRequest signatureSignHashRequest = new SignatureSignHashRequest(AppConfig.getPlatform(), AppConfig.getFtpUrl(), appVersions, AppConfig.getDeviceId(), AppConfig.getLocale(), "");
                    signatureSignHashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, signatureSignHashRequest);

                } else
                    ((PackageSigner) activity).signDocumentSad();

            }

        } else {

            // A non-AbstractSigningActivity must be a PackageSigner here, or the cast throws
            // ClassCastException.
            if (activity instanceof AbstractSigningActivity)
                ((AbstractSigningActivity) activity).showError(accessTokenResponse.getErrorDescription());
            else
                ((PackageSigner) activity).showErrorDialog(accessTokenResponse.getErrorDescription());

        }
    }
}
