/*
 * Sends a SAD-based document signing request in the background and passes the VerificationResponse
 * to the PackageSigner activity: onSigningSuccess for HTTP 200, onSigningError otherwise. A
 * loading dialog covers the request when isDialogWillShow is set, and a null response only
 * dismisses it.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.csc.SignDocumentSADRequest;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;

public class SignDocumentSADTask extends CommonAsyncTask<SignDocumentSADRequest, Void, VerificationResponse> {
    protected ProgressDialog dialog;

    public SignDocumentSADTask(Activity activity) {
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
    protected VerificationResponse doInBackground(SignDocumentSADRequest... params) {
        // Only the first request is sent, and the cast requires send() to return a
        // VerificationResponse.
        return (VerificationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(VerificationResponse response) {
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            // Any status other than exactly 200, including other 2xx codes, is treated as a
            // signing error.
            if (response.getStatusCode() == 200) {
                ((PackageSigner) activity).onSigningSuccess(response);
            } else {
                ((PackageSigner) activity).onSigningError(response);
            }
        }
    }
}
