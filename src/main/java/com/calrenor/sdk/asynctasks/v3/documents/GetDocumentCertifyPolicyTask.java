/*
 * Requests a document's certify policy behind a loading dialog. The response is used only for
 * closing the dialog and for the base CommonAsyncTask handling. No activity callback runs and no
 * state is stored.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.apis.v3.documents.GetDocumentCertifyPolicy;
import com.calrenor.sdk.apis.v3.documents.responses.GetDocumentCertifyPolicyResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class GetDocumentCertifyPolicyTask extends CommonAsyncTask<GetDocumentCertifyPolicy, Void, GetDocumentCertifyPolicyResponse> {

    private final Activity activity;
    private ProgressDialog dialog;


    public GetDocumentCertifyPolicyTask(Activity activity){
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Stored so onPostExecute can close it; it is created here because onPreExecute runs on
        // the UI thread.
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
    }

    @Override
    protected GetDocumentCertifyPolicyResponse doInBackground(GetDocumentCertifyPolicy... param) {
        // The cast narrows the result of send; a response of another type would throw
        // ClassCastException on the background thread.
        return (GetDocumentCertifyPolicyResponse) param[0].send();
    }

    @Override
    protected void onPostExecute(GetDocumentCertifyPolicyResponse result) {
        super.onPostExecute(result);
        // The dialog is dismissed for every result, null included, while it is showing and the
        // activity is not destroyed.
        dismissDialog(dialog);
    }
}
