package app.tasks;

import android.os.AsyncTask;
import android.os.Build;

import app.Resources2;
import app.keystore.KeyManager;
import app.keystore.SigningController;
import app.utils.DialogUtils;

import com.gosign.sdk.activities.BaseActivity;
import com.gosign.sdk.apis.ras.responses.GetDeviceSettingsResponse;

/**
 * Prepares the device for registration: makes the device key pair the server's settings ask for.
 * A key that must be used without a fingerprint (device credential) is made without the
 * per-use authentication that only a fingerprint prompt can give.
 */
public class DeviceCheckTask extends AsyncTask<Void, Void, Boolean> {

    private final BaseActivity activity;
    private final boolean withoutBiometrics;
    private final GetDeviceSettingsResponse deviceSettings;
    private final SigningController.Callback callback;

    public DeviceCheckTask(BaseActivity activity, boolean withoutBiometrics, GetDeviceSettingsResponse deviceSettings, SigningController.Callback callback) {
        this.activity = activity;
        this.withoutBiometrics = withoutBiometrics;
        this.deviceSettings = deviceSettings;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            int keySize = deviceSettings.getDeviceKeySize() > 0 ? deviceSettings.getDeviceKeySize() : 2048;
            if (withoutBiometrics || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                KeyManager.getInstance().createRsaKeyPair(keySize, deviceSettings.getDeviceKeyType());
            else
                KeyManager.getInstance().createAuthKeyPair(keySize, deviceSettings.getDeviceKeyType());
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean created) {
        if (activity.isFinishing()) return;
        if (created)
            callback.onComplete();
        else
            DialogUtils.showError(activity, activity.getString(Resources2.device_not_secure));
    }
}
