/*
 * Obtains an access token and routes the signing flow according to the activity that started it.
 * On HTTP 200 the token is stored in AppConfig. A SigningServerActivity then goes on to list
 * credentials for the server set through setServerName. Any other activity, which must be a
 * PackageSigner, either signs the hash stored earlier by GetDocumentHashTask (in sandbox mode) or
 * calls signDocumentSad. On failure the error description is shown through whichever activity type
 * is present.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.SigningServerActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.csc.CredentialsListRequest;
import com.calrenor.sdk.apis.csc.SHCSCTokenRequest;
import com.calrenor.sdk.apis.csc.SignatureSignHashRequest;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.http.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SHCSCTokenTask extends CommonAsyncTask<SHCSCTokenRequest, Void, AuthenticationResponse> {

    ProgressDialog dialog;
    SHCSCTokenRequest request;
    /**
     * Passed into the CredentialsListRequest when the activity is a SigningServerActivity, so
     * setServerName must be called before execution; if it is not, the field stays null.
     */
    private String serverName;

    public SHCSCTokenTask(Activity activity) {
        super(activity);
        finishOnNullResponse = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialogWillShow) {
            dialog = ProgressDialog.show(activity, "",
                    activity.getString(StringIds.loading));
        }
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    protected AuthenticationResponse doInBackground(SHCSCTokenRequest... params) {
        // Only params[0] is sent; it is also kept in the field so the request is still reachable
        // after doInBackground returns.
        request = params[0];
        return (AuthenticationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse response) {
        super.onPostExecute(response);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            if (response.getStatusCode() == 200) {
                // The comparison ignores case, so "Bearer" and "bearer" both take this branch. For
                // type "Bearer" and token "abc", the stored value is "Bearer abc".
                if (response.getTokenType().equalsIgnoreCase("bearer")) {
                    AppConfig.setWebsocketUrl(
                            response.getTokenType() + " " + response.getAccessToken());
                } else {
                    // Non-bearer tokens are stored without their type prefix, through a different
                    // AppConfig setter.
                    AppConfig.setFtpUrl(response.getAccessToken());
                }
                if (activity instanceof SigningServerActivity){
                    SigningServerActivity sh = ((SigningServerActivity) activity);
                    // The follow-up task is started from onPostExecute, so it begins only after
                    // the token has been stored. It runs on the thread pool executor rather than
                    // the default serial one.
                    CredentialsListTask test = new CredentialsListTask(sh);
                    test.setDialogWillShow(true);
                    test.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CredentialsListRequest(serverName));
                } else {
                    // In sandbox mode, the single hash stored by GetDocumentHashTask is signed at
                    // once. The raw access token is taken from this response, whatever its type.
                    if (AppConfig.isSandboxMode()) {
                        SignatureSignHashTask signatureSignHashTask = new SignatureSignHashTask(activity);
                        List<String> list = new ArrayList<>();
                        list.add(AppConfig.getAppVersion());
                        // The hash list has exactly one element: the value GetDocumentHashTask
                        // stored with setAppVersion. The algorithm comes from getDeviceId, and the
                        // last argument is an empty string.
                        signatureSignHashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SignatureSignHashRequest(AppConfig.getPlatform(), response.getAccessToken(), list, AppConfig.getDeviceId(), AppConfig.getLocale(), ""));
                    } else {
                        ((PackageSigner) activity).signDocumentSad();
                    }
                }
            } else {
                // This mirrors the activity check in the success branch, so any activity that is
                // not a SigningServerActivity must implement PackageSigner, or the cast throws
                // ClassCastException.
                if (activity instanceof SigningServerActivity) {
                    SigningServerActivity sh = ((SigningServerActivity) activity);
                    sh.showError(response.getErrorDescription());
                } else {
                    ((PackageSigner) activity).showErrorDialog(response.getErrorDescription());
                }
            }
        }
    }
}
