/*
 * Fetches the list of credentials in the background behind an optional progress dialog. On a 200
 * it hands the list to an AbstractSigningActivity through onCredentialsLoaded. AccessTokenTask
 * starts it after a successful token request, with the dialog forced on.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.apis.csc.CredentialsListRequest;
import com.calrenor.sdk.apis.csc.responses.CredentialsListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class CredentialsListTask extends CommonAsyncTask<CredentialsListRequest, Void, CredentialsListResponse> {

    protected ProgressDialog dialog;

    public CredentialsListTask(Activity _activity) {

        super(_activity);
        // A null result shows the generic error without finishing the activity.
        finishOnNullResponse = false;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialogWillShow)
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.PLEASE_WAIT));
    }

    @Override
    protected CredentialsListResponse doInBackground(CredentialsListRequest... credentialsListRequests) {
        return (CredentialsListResponse) credentialsListRequests[0].send();
    }

    @Override
    protected void onPostExecute(CredentialsListResponse credentialsListResponse) {
        super.onPostExecute(credentialsListResponse);

        if (isDialogWillShow)
            dismissDialog(dialog);

        // Only a 200 reaches the activity, which must be an AbstractSigningActivity. Other
        // statuses and null results get only the base class's dialogs.
        if (credentialsListResponse != null && credentialsListResponse.getStatusCode() == 200)
            ((AbstractSigningActivity) activity).onCredentialsLoaded(credentialsListResponse);

    }
}
