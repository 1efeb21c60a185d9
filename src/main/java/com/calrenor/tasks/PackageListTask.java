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

    private ProgressDialog progressDialog2;
    private final Activity activity2;

    /**
     * The activity must be a PackageListing; every callback casts it without a check.
     */
    public PackageListTask(Activity activity) {
        super(activity);
        activity2 = activity;
        setTaskName("Get packages");
    }

    @Override
    protected PackageListResponse doInBackground(GetPackages... params) {
        return params[0].send();
    }
    @Override
    protected void onPostExecute(PackageListResponse result) {
        // super runs first so success is set. Loading is re-enabled even when the call fails.
        super.onPostExecute(result);
        ((PackageListing) activity2).setLoadingDisabled(false);
        if (progressDialog2 != null && !activity2.isDestroyed()) {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
            }
        }
        if (success) {
            ((PackageListing) activity2).onPackagesLoaded(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((PackageListing) activity2).setLoadingDisabled(true);
        // This second loader shows only while the window is visible and the listing reports
        // loading. It is separate from the BaseTask dialog.
        if (activity2.getWindow().getDecorView().getRootView().isShown() && ((PackageListing) activity2).isLoading()) {
            progressDialog2 = ProgressDialog.show(activity2, "", activity2.getString(R.string.COMMON_LOADER_LABEL_LOAD));
        }
    }

}
