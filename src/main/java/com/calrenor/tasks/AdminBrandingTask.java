/*
 * Downloads admin branding, stores it in session preferences, then tells an open settings or home
 * screen to refresh. It extends AsyncTask directly rather than BaseTask, so it shows no error
 * dialogs, keeps no success flag and logs its own start, success and failure. The optional loader
 * is created in onPreExecute and dismissed in onPostExecute, both on the main thread.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.activities.AppSettings;
import com.calrenor.activities.Home;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.util.Logger;

/**
 * Task to handle server call from this class
 *
 */
public class AdminBrandingTask extends AsyncTask<AdminBranding, Void, BrandingResponse> {

    /**
     * Used for the dialog, the preferences and logging. Any Activity works here, unlike BaseTask,
     * which casts to BaseActivity.
     */
    private final Activity activity;
    /**
     * Off by default. It must be set before execute(), because the dialog is created in
     * onPreExecute and dismissed, if still showing, when the flag is true.
     */
    protected boolean showProgress = false;
    private ProgressDialog progressDialog;

    public AdminBrandingTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BrandingResponse doInBackground(AdminBranding... params) {
        return (BrandingResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(BrandingResponse result) {
        super.onPostExecute(result);

        if (showProgress && progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone; nothing left to dismiss.
                Logger.log(activity, "Admin Branding progress dialog no longer attached");
            }
        }

        if (result != null) {
            // Only 200 counts as success here, whereas BaseTask also accepts 201. Any other
            // non-null status is ignored without a log line.
            if (result.getStatusCode() == 200) {
                Logger.log(activity, "Admin Branding Call Success");
                //store the received branding
                SessionPreferences.clearEnterpriseBranding(activity);
                // Enterprise branding is cleared and then the new branding saved, on every 200
                // response, whatever screen is hosting the task.
                SessionPreferences.saveBranding(result, activity);
                // The two screen checks are independent. A host that is neither screen gets the
                // stored branding but no refresh callback.
                if (activity instanceof AppSettings) {
                    ((AppSettings) activity).onBrandingUpdated();
                }
                if (activity instanceof Home) {
                    ((Home) activity).refreshSettings();
                }
            }
        } else {
            // A null result is only logged; the user sees no message.
            Logger.log(activity, "Admin Branding Call Failure");
        }

    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(activity, "Admin Branding Call Started");
        if (showProgress) {
            // Uses an empty title and the same shared loading string that BaseTask uses.
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }


}
