/*
 * Loads signature settings with one SignatureSettings request. Once BaseTask has processed the
 * result and success is set, the SignatureSettingsResponse goes to the host, which must be a
 * SignatureAppearance activity because the cast is unchecked.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.SignatureAppearance;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;

public class SignatureSettingsTask extends BaseTask<SignatureSettings, Void, SignatureSettingsResponse> {

    public SignatureSettingsTask(Activity activity) {
        super(activity);
        setTaskName("Signature Settings");
    }

    @Override
    protected SignatureSettingsResponse doInBackground(SignatureSettings... requests) {
        return (SignatureSettingsResponse) requests[0].send();
    }

    @Override
    protected void onPostExecute(SignatureSettingsResponse response) {
        super.onPostExecute(response);
        if (success) {
            ((SignatureAppearance) activity).onSettingsLoaded(response);
        }
    }
}
