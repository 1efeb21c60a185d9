/*
 * Fetches system settings with one request and persists them through SessionPreferences. On
 * success the settings are saved, and a Home host also updates its free-trial visibility.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.SessionPreferences;
import com.calrenor.activities.Home;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;

public class SystemSettingsTask extends BaseTask<SystemSettings, Void, SystemSettingsResponse> {

    public SystemSettingsTask(Activity activity) {
        super(activity);
        setTaskName("System Settings");
    }

    @Override
    protected SystemSettingsResponse doInBackground(SystemSettings... requests) {
        return (SystemSettingsResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(SystemSettingsResponse response) {
        super.onPostExecute(response);
        if (success) {
            SessionPreferences.saveSystemSettings(response, activity);
            if (activity instanceof Home) ((Home) activity).updateFreeTrialVisibility(response);
        } else {
            // Only a Splash host gets this fallback: with success unset, a response with status
            // 200 or 201 is still saved. A failed response on any other host is dropped.
            if (activity instanceof Splash) {
                if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
                    SessionPreferences.saveSystemSettings(response, activity);
                }
            }
        }
    }
}
