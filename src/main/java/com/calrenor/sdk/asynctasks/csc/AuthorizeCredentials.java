/*
 * Sends a credentials-authorization request in the background behind an optional progress dialog.
 * It reports the outcome to a PackageSigner activity: onCredentialsAuthorized on a 200,
 * onAuthorizeFailed on any other status.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.csc.AuthorizeCredentialsRequest;
import com.calrenor.sdk.apis.csc.responses.AuthorizeCredentialsResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

public class AuthorizeCredentials extends CommonAsyncTask<AuthorizeCredentialsRequest, Void, AuthorizeCredentialsResponse> {

    protected ProgressDialog dialog;

    public AuthorizeCredentials(Activity activity) {

        super(activity);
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
    protected AuthorizeCredentialsResponse doInBackground(AuthorizeCredentialsRequest... authorizeCredentialsRequests) {
        return (AuthorizeCredentialsResponse) authorizeCredentialsRequests[0].send();
    }

    @Override
    protected void onPostExecute(AuthorizeCredentialsResponse authorizeCredentialsResponse) {
        super.onPostExecute(authorizeCredentialsResponse);

        if (isDialogWillShow)
            dismissDialog(dialog);

        // A null result gets no callback; the base class's generic error dialog is the only
        // feedback.
        if (authorizeCredentialsResponse != null) {

            // The activity must be a PackageSigner, or the cast throws ClassCastException.
            if (authorizeCredentialsResponse.getStatusCode() == 200)
                ((PackageSigner) activity).onCredentialsAuthorized(authorizeCredentialsResponse);
            else
                ((PackageSigner) activity).onAuthorizeFailed(authorizeCredentialsResponse);

        }
    }
}
