/*
 * Fetches app information off the main thread through the shared BaseTask flow. It then either
 * hands the result to an About screen or, from any other screen, stores the server version number.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.About;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.responses.AboutResponse;

/**
 * Task to handle server call from this class
 *
 */
public class AboutTask extends BaseTask<AboutApp, Void, AboutResponse> {

    public AboutTask(Activity activity) {
        super(activity);
        setTaskName("About");
    }

    @Override
    protected AboutResponse doInBackground(AboutApp... params) {
        return (AboutResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AboutResponse result) {
        super.onPostExecute(result);
        if (activity instanceof About) {

            if (success) {
                ((About) activity).populateAboutInfo(result);
            }

        } else {
            // Re-checks for a non-null 200 or 201 response here, so the version number is saved
            // only from a successful reply.
            if (result != null && (result.getStatusCode() == 200 || result.getStatusCode() == 201)) {
                AppSettings2.saveServerVersionNumber(result.getVersion());
            }
        }
    }

}
