/*
 * Queries bulk sign status in the background and forwards a non-null response to the activity when
 * it is a BulkSigning screen. A progress dialog wraps the call when the base class
 * isDialogWillShow flag is set. The same flag is read before showing and before dismissing, so
 * both steps agree unless the flag changes while the request runs.
 */
package com.calrenor.sdk.asynctasks.v4;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BulkSigning;
import com.calrenor.sdk.apis.v4.BulkSignStatus;
import com.calrenor.sdk.apis.v4.responses.BulkSignStatusResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.util.SdkUtils;

public class BulkSignStatusTask extends CommonAsyncTask<BulkSignStatus, Void, BulkSignStatusResponse> {

    private final Activity activity;
    private ProgressDialog dialog;

    public BulkSignStatusTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialogWillShow) {
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
        }
    }

    @Override
    protected BulkSignStatusResponse doInBackground(BulkSignStatus... bulkSignStatuses) {
        return (BulkSignStatusResponse) bulkSignStatuses[0].send();
    }

    @Override
    protected void onPostExecute(BulkSignStatusResponse bulkSignStatusResponse) {
        super.onPostExecute(bulkSignStatusResponse);
        if (isDialogWillShow) {
            dismissDialog(dialog);
        }
        if (bulkSignStatusResponse != null) {
            // Other activity types and null responses get no callback, but the dialog above is
            // still dismissed.
            if (activity instanceof BulkSigning)
                ((BulkSigning) activity).onBulkSignStatus(bulkSignStatusResponse);
        }
    }
}
