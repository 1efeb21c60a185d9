/*
 * Sends a signature-embedding request in the background and reports the VerificationResponse to
 * the PackageSigner activity. It uses the same onSigningSuccess and onSigningError callbacks as
 * SignDocumentSADTask, so both tasks end in the same two activity methods. A loading dialog covers
 * the request when isDialogWillShow is set.
 */
package com.calrenor.sdk.asynctasks.csc;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.csc.SignEmbedSignatureRequest;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;

public class SignEmbedSignatureTask extends CommonAsyncTask<SignEmbedSignatureRequest, Void, VerificationResponse> {
    protected ProgressDialog dialog;

    public SignEmbedSignatureTask(Activity activity) {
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
    protected VerificationResponse doInBackground(SignEmbedSignatureRequest... params) {
        // Only params[0] is sent, so an empty call throws, and send() must return a
        // VerificationResponse for the cast to succeed.
        return (VerificationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(VerificationResponse response) {
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (response != null) {
            // Only exactly 200 counts as success. A null response skips both callbacks, so only
            // the dialog is dismissed.
            if (response.getStatusCode() == 200) {
                ((PackageSigner) activity).onSigningSuccess(response);
            } else {
                ((PackageSigner) activity).onSigningError(response);
            }
        }
    }
}
