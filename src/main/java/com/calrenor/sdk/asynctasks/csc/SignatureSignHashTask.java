/*
 * Signs a list of hashes on a background thread and reports the SignatureSignHashResponse to the
 * PackageSigner activity: onSignHashSuccess on HTTP 200, onSignHashError otherwise. In sandbox
 * mode, SHCSCTokenTask starts it on the thread pool with the single hash and algorithm that
 * GetDocumentHashTask stored.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.csc.SignatureSignHashRequest;
import com.calrenor.sdk.apis.csc.responses.SignatureSignHashResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;

public class SignatureSignHashTask extends CommonAsyncTask<SignatureSignHashRequest, Void, SignatureSignHashResponse> {

    protected ProgressDialog dialog;

    public SignatureSignHashTask(Activity activity) {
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

    @Override
    protected SignatureSignHashResponse doInBackground(SignatureSignHashRequest... params) {
        // Only the first request is sent, and the cast requires send() to return a
        // SignatureSignHashResponse.
        return (SignatureSignHashResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(SignatureSignHashResponse response) {
        super.onPostExecute(response);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            // The activity must implement PackageSigner; SHCSCTokenTask starts this task only from
            // an activity that is not a SigningServerActivity.
            if (response.getStatusCode() == 200) {
                ((PackageSigner) activity).onSignHashSuccess(response);
            } else {
                ((PackageSigner) activity).onSignHashError(response);
            }
        }
    }
}
