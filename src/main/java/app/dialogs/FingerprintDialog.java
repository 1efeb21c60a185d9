/*
 * Shows a fingerprint prompt that listens with the crypto object passed to setCryptoObject, which
 * must be set before the dialog resumes. Listening starts in onResume and stops in onPause, so it
 * runs only while the dialog is on screen. A recognised finger leads to onAuthenticated. If
 * AppState says the device is unregistered, it requests the device certificate; otherwise it
 * processes the pending request of the host activity, which must then implement
 * PendingAuthorizationRequest. Failed reads do nothing and leave the prompt open.
 */
package app.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppState;
import app.keystore.SigningController;

import com.calrenor.fingerprint.FingerprintAuthCallback;
import com.gosign.sdk.activities.BaseActivity;
import com.gosign.sdk.activities.PendingAuthorizationRequest;
import com.sh80.R;

/**
 * The fingerprint prompt of the remote authorisation. A recognised finger authorises the device
 * key's Signature in the crypto object; then the device is registered, or, once it is, the pending
 * request of the screen is signed.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends DialogFragment implements FingerprintAuthCallback.FingerprintListener {

    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintAuthCallback fingerprintAuth;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fingerprint_device_registration_gs, null);
        TextView status = view.findViewById(R.id.fingerprint_status);
        status.setText(R.string.REMOTE_SIGNING_DIALOG_TOUCH_MSG);
        // The callback updates the icon and status text and reports back to this dialog, which is
        // its listener.
        fingerprintAuth = new FingerprintAuthCallback(getActivity().getSystemService(FingerprintManager.class),
                (ImageView) view.findViewById(R.id.fingerprint_icon), status, this, getActivity());
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.COMMON_CANCEL, (dialog, which) -> dismiss())
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintAuth.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintAuth.stopListening();
    }

    @Override
    public void onAuthenticated() {
        SigningController controller = SigningController.getInstance(getActivity());
        try {
            // An exception from either path reaches the screen as an API error with no response,
            // so the host must be a BaseActivity.
            if (AppState.isRegistered())
                controller.processAuthorization(((PendingAuthorizationRequest) getActivity()).getPendingRequest());
            else
                controller.requestCertificate();
        } catch (Exception ex) {
            ex.printStackTrace();
            ((BaseActivity) getActivity()).onApiError(null);
        }
        // The dialog closes after success and after failure alike.
        dismiss();
    }

    @Override
    public void onFailed(int errMsgId) {
    }
}
