/*
 * Sends one bulk-sign request off the UI thread and hands the result to the hosting activity. A
 * progress dialog is opened in onPreExecute and closed in onPostExecute. The response's
 * transaction id goes to the activity if it is a BulkSigning or a BulkPackageSigner. When the
 * inherited isProcessWillContinue flag is false, the response's message is shown on a
 * BulkPackageSigner instead, but only after setFromOtpTask(true). That call must come before
 * execution and also clears the inherited isResponseDialogWillShow flag.
 */
package com.calrenor.sdk.asynctasks.v4;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.activities.BulkSigning;
import com.calrenor.sdk.apis.v4.PerformBulkSign;
import com.calrenor.sdk.apis.v4.responses.PerformBulkSignResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;

public class PerformBulkSignTask extends CommonAsyncTask<PerformBulkSign, Void, PerformBulkSignResponse>
{
    private final Activity activity;
    private ProgressDialog dialog;
    private final boolean showProgressDialog = true;

    /**
     * Flag for OTP bulk sign
     */
    private boolean isFromOtpTask = false;

    public PerformBulkSignTask(Activity activity)
    {
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.progressMessage));
    }

    /**
     * Call before execute; the flag is read only in onPostExecute.
     */
    public void setFromOtpTask(boolean isOtpTask)
    {
        super.isResponseDialogWillShow = false;
        this.isFromOtpTask = isOtpTask;
    }

    @Override
    protected PerformBulkSignResponse doInBackground(PerformBulkSign... params)
    {
        // Only the first request passed to execute is sent; any further ones are ignored.
        return params[0].send();
    }

    @Override
    protected void onPostExecute(PerformBulkSignResponse response)
    {
        super.onPostExecute(response);

        // The dialog is dismissed only while the activity still exists and is not destroyed.
        if (activity != null && !activity.isDestroyed() && dialog.isShowing())
        {
            dialog.dismiss();
        }

        // This is read after super.onPostExecute has run on the response. A null response skips
        // both branches.
        if (isProcessWillContinue && response != null)
        {
            if (activity instanceof BulkSigning)
            {
                ((BulkSigning) activity).onBulkSignPerformed(response.getTransactionId());
            }
            else if (activity instanceof BulkPackageSigner)
            {
                ((BulkPackageSigner) activity).onBulkSignPerformed(response.getTransactionId());
            }
        }

        else if (response != null && isFromOtpTask)
        {
            // In the OTP path a BulkSigning activity gets nothing.
            if (activity instanceof BulkPackageSigner)
            {
                ((BulkPackageSigner) activity).showBulkSignMessage(response.getMessage());
            }
        }
    }
}
