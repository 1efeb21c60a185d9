/*
 * Retrieves delegate signing settings and hands a successful response to the delegate signing
 * screen. Loading, status checks and error dialogs come from BaseTask.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.DelegateSigning;
import com.calrenor.sdk.apis.v3.settings.DelegateSettings;
import com.calrenor.sdk.apis.v3.settings.responses.DelegateSettingsResponse;

/**
 * Task to handle server call from this class
 *
 */
public class DelegateSettingsTask extends BaseTask<DelegateSettings, Void, DelegateSettingsResponse> {

    public DelegateSettingsTask(Activity activity) {
        super(activity);
        setTaskName("Get Delegate signing");
    }

    @Override
    protected DelegateSettingsResponse doInBackground(DelegateSettings... params) {
        return (DelegateSettingsResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(DelegateSettingsResponse result) {
        super.onPostExecute(result);
        // The unchecked cast requires the host to be a DelegateSigning screen, and failures
        // deliver nothing.
        if (success) {
            ((DelegateSigning) activity).onDelegateSettingsLoaded(result);
        }
    }

}
