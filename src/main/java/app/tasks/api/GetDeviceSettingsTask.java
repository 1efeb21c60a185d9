/*
 * Passes the loaded device settings to SigningController.onDeviceSettingsLoaded. Errors take
 * ApiTask's default path to the activity.
 */
package app.tasks.api;

import android.app.Activity;

import app.keystore.SigningController;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.responses.GetDeviceSettingsResponse;

/** Loads the device settings that a registration follows. */
public class GetDeviceSettingsTask extends ApiTask {

    public GetDeviceSettingsTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onResult(Response response) {
        SigningController.getInstance(activity).onDeviceSettingsLoaded((GetDeviceSettingsResponse) response);
    }
}
