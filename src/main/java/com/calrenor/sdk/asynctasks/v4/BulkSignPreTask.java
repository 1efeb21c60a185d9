/*
 * Runs the preparation step for bulk signing. A BulkSignPre request is sent in the background. On
 * a 200 status, the response and the selected package IDs are put into ObjectStash under two fixed
 * keys, and the BulkSigning screen is started for a result. Data reaches BulkSigning through the
 * stash, not through intent extras.
 */
package com.calrenor.sdk.asynctasks.v4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BulkSigning;
import com.calrenor.sdk.apis.v4.BulkSignPre;
import com.calrenor.sdk.apis.v4.responses.BulkSignPreResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;

public class BulkSignPreTask extends CommonAsyncTask<BulkSignPre, Void, BulkSignPreResponse> {

    private final Activity activity;
    private final DocumentManager documentManager;
    /**
     * Kept from doInBackground so that onPostExecute can put its package ID list into the stash.
     */
    private BulkSignPre request;

    private ProgressDialog dialog;
    private final boolean showProgressDialog = true;

    public BulkSignPreTask(Activity activity, DocumentManager documentManager) {
        super(activity);
        this.activity = activity;
        this.documentManager = documentManager;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown here with no activity or flag check, unlike the dismissal in
        // onPostExecute.
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
    }

    @Override
    protected BulkSignPreResponse doInBackground(BulkSignPre... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(BulkSignPreResponse bulkSignPreResponse) {
        super.onPostExecute(bulkSignPreResponse);
        // The dialog is dismissed, and only while the activity is alive.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        if (activity != null) {
            // DocumentManager's own progress indicator is hidden as well as this task's dialog,
            // whatever the response was.
            if (documentManager != null)
                documentManager.hideProgress(activity);
            if (bulkSignPreResponse != null && bulkSignPreResponse.getStatusCode() == 200) {
                Intent intent = new Intent(activity, BulkSigning.class);
                ObjectStash.getInstance().put("key_bulk_sign_pre_data", bulkSignPreResponse);
                ObjectStash.getInstance().put("key_list_selected_packages", request.getListPackagesId());
                // 10023 is the request code that the launching activity gets back in
                // onActivityResult when BulkSigning returns.
                activity.startActivityForResult(intent, 10023);
            }
        }
    }
}
