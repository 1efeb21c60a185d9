/*
 * Loads enterprise branding with a plain AsyncTask rather than BaseTask, so it does its own
 * logging and result checks. onPreExecute logs the start and doInBackground sends the single
 * request. onPostExecute stores the BrandingResponse in SessionPreferences and refreshes a
 * DashBoard host only when the status code is 200.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.calrenor.SessionPreferences;
import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.branding.EnterpriseBranding;
import com.calrenor.sdk.util.Logger;

public class EnterpriseBrandingTask extends AsyncTask<EnterpriseBranding, Void, BrandingResponse> {

    private final Activity activity;

    public EnterpriseBrandingTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BrandingResponse doInBackground(EnterpriseBranding... requests) {
        return (BrandingResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(BrandingResponse response) {
        super.onPostExecute(response);
        // A null response logs a failure; a non-null response with any status other than 200 is
        // dropped without any log entry.
        if (response != null) {
            if (response.getStatusCode() == 200) {
                Logger.log(activity, "Enterprise branding Call Success");

                SessionPreferences.saveEnterpriseBranding(response, activity);
                if(activity instanceof DashBoard){
                    ((DashBoard)activity).refreshDashboard();
                }
            }
        } else {
            Logger.log(activity, "Enterprise branding Call Failure");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(activity, "Enterprise branding Call Started");
    }
}
