/*
 * Loads information about a credential in the background behind an optional progress dialog. It
 * passes the response to a PackageSigner: onCredentialsInfoLoaded on a 200,
 * onCredentialsInfoFailed on any other status.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.csc.CredentialsInfoRequest;
import com.calrenor.sdk.apis.csc.responses.CredentialsInfoResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class CredentialsInfoTask extends CommonAsyncTask<CredentialsInfoRequest, Void, CredentialsInfoResponse> {

    protected ProgressDialog dialog;

    public CredentialsInfoTask(Activity _activity) {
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
    protected CredentialsInfoResponse doInBackground(CredentialsInfoRequest... credentialsInfoRequests) {
        return (CredentialsInfoResponse) credentialsInfoRequests[0].send();
    }

    @Override
    protected void onPostExecute(CredentialsInfoResponse credentialsInfoResponse) {
        super.onPostExecute(credentialsInfoResponse);

        if (isDialogWillShow)
            dismissDialog(dialog);

        // A null result gets no callback; only the base class's generic error dialog reacts to it.
        if (credentialsInfoResponse != null) {

            // The activity must be a PackageSigner, or the cast throws ClassCastException.
            if (credentialsInfoResponse.getStatusCode() == 200)
                ((PackageSigner) activity).onCredentialsInfoLoaded(credentialsInfoResponse);
            else
                ((PackageSigner) activity).onCredentialsInfoFailed(credentialsInfoResponse);

        }
    }

}
