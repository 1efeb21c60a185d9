/*
 * Approves a document behind a loading dialog. On a 200 response, a PendingViewer activity handles
 * the outcome itself; any other activity gets a toast, and a ClosePackageTask starts for the same
 * package. A null result or another status code only dismisses the dialog.
 */
package com.calrenor.sdk.asynctasks.v3.documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.ApproveDocument;
import com.calrenor.sdk.apis.v3.workflow.ClosePackage;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.asynctasks.v3.workflow.ClosePackageTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class ApproveDocumentTask extends CommonAsyncTask<ApproveDocument, Void, Response> {

    private final Activity activity;
    private ProgressDialog dialog;
    private ApproveDocument request;

    public ApproveDocumentTask(Activity activity) {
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
    protected Response doInBackground(ApproveDocument... params) {
        // Kept so the follow-up close request can reuse the package ID.
        request = params[0];
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        dismissDialog(dialog);
        if(result == null)
            return;

        if(result.getStatusCode() == 200) {
            // The PendingViewer callback replaces both the toast and the package close.
            if(activity instanceof PendingViewer) {
                ((PendingViewer) activity).onDocumentApproved();
            } else {
                Toast.makeText(activity, activity.getString(StringIds.documentApproved), Toast.LENGTH_LONG).show();
                ClosePackage cp = new ClosePackage(request.getPackageID());
                // Runs on the thread pool executor, so the close does not queue behind other
                // AsyncTasks on the default serial executor.
                new ClosePackageTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cp);
            }
        }
    }

}
