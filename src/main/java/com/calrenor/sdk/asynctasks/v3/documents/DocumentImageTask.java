/*
 * Loads a document image behind a loading dialog and routes the response to the signing activity
 * in one of two ways. With refresh-all set, the result is treated as the initial image load.
 * Otherwise it goes to handleSignatureResult along with the separate-verification flag. Both flags
 * are read only in onPostExecute, so they must be set before the task finishes, and the activity
 * must be an AbstractSigningActivity.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.apis.v3.documents.DocumentImage;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class DocumentImageTask extends CommonAsyncTask<DocumentImage, Void, DocumentImageResponse> {

    private final Activity activity;
    private ProgressDialog dialog;
    /**
     * Picks the initial-load callback instead of the signature-result callback.
     */
    private boolean isRefreshAll;
    /**
     * Passed unchanged to handleSignatureResult; ignored when refreshAll is set.
     */
    private boolean isSeparateVerificationCall;

    public DocumentImageTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    public boolean isSeparateVerificationCall() {
        return isSeparateVerificationCall;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
    }

    public void setRefreshAll(boolean refreshAll) {
        isRefreshAll = refreshAll;
    }

    public void setSeparateVerificationCall(boolean separateVerificationCall) {
        isSeparateVerificationCall = separateVerificationCall;
    }

    @Override
    protected DocumentImageResponse doInBackground(DocumentImage... param) {
        return (DocumentImageResponse) param[0].send();
    }

    @Override
    protected void onPostExecute(DocumentImageResponse result) {
        super.onPostExecute(result);
        dismissDialog(dialog);
        // The result is forwarded even when null, so both callbacks receive whatever send
        // returned.
        if (isRefreshAll)
            ((AbstractSigningActivity) activity).onInitialImageLoaded(result);
        else
            ((AbstractSigningActivity)activity).handleSignatureResult(result, isSeparateVerificationCall);
    }

}
