/*
 * Loads the user role in the background and, for any non-null result, caches it in SessionCache
 * and saves it to settings. A loading dialog shows by default, but only over an
 * AuthenticatedActivity that is still alive. onPostExecute checks the same conditions before
 * dismissing it.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.v3.account.GetUserRole;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.http.SessionCache;
import com.calrenor.sdk.util.SdkUtils;

public class GetUserRoleTask extends CommonAsyncTask<GetUserRole, Void, GetUserRoleResponse> {

    /**
     * Defaults to true, so call the setter before execute to keep the dialog from showing.
     */
    private boolean showProgressDialog = true;
    protected Activity activity;
    protected ProgressDialog dialog;

    public GetUserRoleTask(Activity activity){
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgressDialog && activity instanceof AuthenticatedActivity && !activity.isFinishing() && !activity.isDestroyed())
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected GetUserRoleResponse doInBackground(GetUserRole... param) {
        return param[0].send();
    }

    @Override
    protected void onPostExecute(GetUserRoleResponse result) {
        super.onPostExecute(result);

        // These conditions match onPreExecute, so the dialog was created whenever they pass here.
        // The activity state is checked again because the activity may have ended during the
        // request.
        if (showProgressDialog && activity instanceof AuthenticatedActivity && !activity.isFinishing() && !activity.isDestroyed() && dialog.isShowing()) {
            dialog.dismiss();
        }

        // There is no status-code check, so any non-null response, including an error status,
        // replaces the cached role.
        if (result != null) {
            SessionCache.userRole = result;
            AppSettings2.saveUserRole(result, activity);
        }
    }

}
