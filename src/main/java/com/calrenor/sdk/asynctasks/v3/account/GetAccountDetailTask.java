/*
 * Fetches account details off the UI thread and, on a 200 response, stores them and passes them
 * on. The setters configure the run and must be called before execute, because onPreExecute reads
 * showProgressDialog and onPostExecute reads the other flags. The request passed to execute does
 * the network work in doInBackground. onPostExecute then closes any dialog and takes one route:
 * save only, for bulk signing; or save unless suppressed, then either call back into the signing
 * activity or hand control to the AccountManager.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.http.AccountManager;
import com.calrenor.sdk.util.SdkUtils;

public class GetAccountDetailTask extends CommonAsyncTask<GetAccountDetail, Void, GetAccountDetailResponse> {

    protected Activity activity;
    protected ProgressDialog dialog;
    /**
     * When set, a successful load ends in initRas on this manager instead of a callback to the
     * activity.
     */
    private AccountManager goSignConnectingManager;
    private boolean showProgressDialog;
    private boolean dontSaveToPreferences = false;
    private boolean fromBulkSign = false;

    public GetAccountDetailTask(Activity activity){
        super(activity);
        this.activity = activity;
        setLogMsg(SdkUtils.formatName(getClass().getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog exists only if the flag was set before execute; onPostExecute dismisses it
        // under the same flag.
        if (showProgressDialog)
            dialog = ProgressDialog.show(activity, "", activity.getString(StringIds.loading));
    }

    public void setDontSaveToPreferences(boolean dontSaveToPreferences) {
        this.dontSaveToPreferences = dontSaveToPreferences;
    }

    public void setFromBulkSign(boolean fromBulkSign) {
        this.fromBulkSign = fromBulkSign;
    }

    public void setGoSignConnectingManager(AccountManager goSignConnectingManager) {
        this.goSignConnectingManager = goSignConnectingManager;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected GetAccountDetailResponse doInBackground(GetAccountDetail... param) {
        return param[0].send();
    }

    @Override
    protected void onPostExecute(GetAccountDetailResponse result) {
        super.onPostExecute(result);

        // The dialog is left alone once the activity is finishing or destroyed, since its window
        // may already be gone.
        if (showProgressDialog && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if(dialog.isShowing())
                dialog.dismiss();
        }

        if(result != null && result.getStatusCode() == 200){
            // The bulk sign path always saves, whatever dontSaveToPreferences says, and skips both
            // the callback and the manager. For example, fromBulkSign=true with
            // dontSaveToPreferences=true still saves.
            if(fromBulkSign)
                AppSettings2.saveAccountDetails(result, activity);
            else {
                if (!dontSaveToPreferences)
                    AppSettings2.saveAccountDetails(result, activity);
                if (goSignConnectingManager == null) {
                    // If the activity is neither signer type and no manager is set, the result may
                    // be saved but no one is notified.
                    if (activity instanceof PackageSigner)
                        ((PackageSigner) activity).onAccountDetail(result);
                    else if (activity instanceof BulkPackageSigner)
                        ((BulkPackageSigner) activity).onAccountDetailLoaded(result);
                }else{
                    goSignConnectingManager.initRas(activity);
                }
            }
        }
    }

}
