/*
 * Requests an account token in the background behind an optional progress dialog. On a 200 it
 * stores the token as the AppConfig session id and starts an InfoTask with a new InfoRequest. Any
 * other status shows the error description in a dialog, and a null result stops after the base
 * class's handling.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.csc.AccountTokenRequest;
import com.calrenor.sdk.apis.csc.InfoRequest;
import com.calrenor.sdk.apis.csc.responses.AccountTokenResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.util.DialogUtils;

public class AccountTokenTask extends CommonAsyncTask<AccountTokenRequest, Void, AccountTokenResponse> {

    ProgressDialog dialog;
    AccountTokenRequest request;

    public AccountTokenTask(Activity _activity) {

        super(_activity);
        finishOnNullResponse = false;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialogWillShow)
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.PLEASE_WAIT));
    }

    @Override
    protected AccountTokenResponse doInBackground(AccountTokenRequest... accountTokenRequests) {
        request = accountTokenRequests[0];
        return (AccountTokenResponse) request.send();
    }

    @Override
    protected void onPostExecute(AccountTokenResponse accountTokenResponse) {
        super.onPostExecute(accountTokenResponse);

        if (isDialogWillShow)
            dismissDialog(dialog);

        if (accountTokenResponse == null)
            return;

        if (accountTokenResponse.getStatusCode() == 200) {

            // Stored before InfoTask is started, so it is already in AppConfig when that task
            // runs.
            AppConfig.setSessionId(accountTokenResponse.getAccountToken());

            InfoTask infoTask = new InfoTask(activity);
            infoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new InfoRequest());

        } else {

            // Shown in addition to any message dialog the base class showed for the same status.
            DialogUtils.showErrorDialog(activity, accountTokenResponse.getErrorDescription());

        }
    }
}
