/*
 * Loads the package list for the package listing screen and manages that screen's loading state
 * around the call. onPreExecute marks loading disabled and may show an extra loader. onPostExecute
 * clears the flag, dismisses that loader and passes a successful response on. The host must be a
 * PackageListing for the casts.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sh80.R;
import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageListResponse;

/**
 * Task to handle server call from this class
 *
 */
public class PackageListTask extends BaseTask<GetPackages, Void, PackageListResponse> {

    /**
     * Separate from BaseTask's progressDialog, and created only under the condition in
     * onPreExecute.
     */
    private ProgressDialog loaderDialog;
    private final Activity hostActivity;

    public PackageListTask(Activity activity) {
        super(activity);
        hostActivity = activity;
        setTaskName("Get packages");
    }

    @Override
    protected PackageListResponse doInBackground(GetPackages... params) {
        return params[0].send();
    }
    @Override
    protected void onPostExecute(PackageListResponse result) {
        super.onPostExecute(result);
        ((PackageListing) hostActivity).setLoadingDisabled(false);
        // Skipped for a destroyed host, whose window is gone.
        if (loaderDialog != null && !hostActivity.isDestroyed()) {
            if (loaderDialog != null && loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
        }
        // The loading flag was already cleared above for every outcome, but only a successful
        // response is delivered.
        if (success) {
            ((PackageListing) hostActivity).onPackagesLoaded(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((PackageListing) hostActivity).setLoadingDisabled(true);
        // The extra loader is shown only when the window's root view is visible and the screen
        // reports that it is loading.
        if (hostActivity.getWindow().getDecorView().getRootView().isShown() && ((PackageListing) hostActivity).isLoading()) {
            loaderDialog = ProgressDialog.show(hostActivity, "", hostActivity.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }

}
