/*
 * Declines a document behind a loading dialog and reports back to the signing activity. A 200
 * response goes to onDocumentDeclined through the PendingViewer interface. A null result or any
 * other status sets the activity's decline-requested flag back to false.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.ProgressDialog;

import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.DeclineDocument;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class DeclineDocumentTask extends CommonAsyncTask<DeclineDocument, Void, Response> {

    /**
     * Typed as AbstractSigningActivity so that setDeclineRequested can be called; the success path
     * also casts it to PendingViewer.
     */
    private final AbstractSigningActivity activity;
    private ProgressDialog dialog;

    public DeclineDocumentTask(AbstractSigningActivity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
    }

    @Override
    protected Response doInBackground(DeclineDocument... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        dismissDialog(dialog);
        // Reset before returning, as in the non-200 branch, so every unsuccessful outcome leaves
        // the flag false.
        if(result == null){
            activity.setDeclineRequested(false);
            return;
        }

        if(result.getStatusCode() == 200) {
            ((PendingViewer) activity).onDocumentDeclined();
        } else {
            activity.setDeclineRequested(false);
        }
    }

}
