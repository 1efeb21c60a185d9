/*
 * Fetches a document hash on a background thread and, on HTTP 200, saves the hash, state and
 * hashing algorithm into AppConfig. It then hands the credentials info given at construction back
 * to the PackageSigner activity through handleCredentialsInfo, or passes a non-200 response to
 * onDocumentHashError. When isDialogWillShow is set, a loading dialog is shown in onPreExecute and
 * dismissed in onPostExecute. SHCSCTokenTask reads the saved hash and algorithm back in sandbox
 * mode, so these values need to be stored before that task completes.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.csc.GetDocumentHashRequest;
import com.calrenor.sdk.apis.csc.responses.CredentialsInfoResponse;
import com.calrenor.sdk.apis.csc.responses.GetDocumentHashResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.http.AppConfig;

public class GetDocumentHashTask extends CommonAsyncTask<GetDocumentHashRequest, Void, GetDocumentHashResponse> {
    /**
     * Not read by the task itself; it is only passed back to handleCredentialsInfo after a
     * successful response.
     */
    private final CredentialsInfoResponse credentialsInfoResponse;
    protected ProgressDialog dialog;

    public GetDocumentHashTask(Activity activity, CredentialsInfoResponse credentialsInfoResponse) {
        super(activity);
        this.credentialsInfoResponse = credentialsInfoResponse;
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
    protected GetDocumentHashResponse doInBackground(GetDocumentHashRequest... params) {
        // Only the first request is sent, and the cast requires send() to return a
        // GetDocumentHashResponse.
        return (GetDocumentHashResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(GetDocumentHashResponse response) {
        super.onPostExecute(response);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        // A null response triggers no callback, so the activity is not notified in that case.
        if (response != null) {
            if (response.getStatusCode() == 200) {
                // The hash, state and algorithm are stored through setAppVersion, setBuildNumber
                // and setDeviceId. SHCSCTokenTask later reads the hash back with getAppVersion and
                // the algorithm with getDeviceId.
                AppConfig.setAppVersion(response.getHash());
                AppConfig.setBuildNumber(response.getState());
                AppConfig.setDeviceId(response.getHashingAlgo());
                ((PackageSigner) activity).handleCredentialsInfo(credentialsInfoResponse);
            } else {
                ((PackageSigner) activity).onDocumentHashError(response);
            }
        }
    }
}
