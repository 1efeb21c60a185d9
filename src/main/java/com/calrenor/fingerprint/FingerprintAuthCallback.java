package com.calrenor.fingerprint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh80.R;

/**
 * Runs one fingerprint authentication at a time, shows the result in the icon and status text, and
 * reports success or terminal errors to the listener. Requires API 23.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    //region - PRIVATE FIELDS
    // ===== INTERFACE FIELDS
    private final FingerprintManager fingerprintManager;

    // ===== CLASS FIELDS
    private CancellationSignal cancellationSignal;
    /**
     * Set when this class cancels the attempt, so the error callback that the cancel triggers is
     * ignored.
     */
    private boolean cancelled;

    // ===== UI FIELDS
    private final ImageView iconView;
    private final TextView statusText;

    // ===== CALLBACK FIELDS
    private final FingerprintListener listener;

    // ===== GLOBAL FIELDS
    private final Context context;
    //endregion

    //region - CONSTRUCTOR
    @SuppressLint("PrivateResource")
    public FingerprintAuthCallback(FingerprintManager fingerprintManager, ImageView iconView, TextView statusText, FingerprintListener listener, Context context) {
        this.fingerprintManager = fingerprintManager;

        this.iconView = iconView;
        this.statusText = statusText;

        this.listener = listener;

        this.context = context;
    }
    //endregion

    //region - CONFIGURATION
    // ===== CONFIGURE RUNNABLE THAT SETS FINGERPRINT UI BACK TO THE DEFAULT HINT
    private final Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Restores the default touch prompt after a temporary error message.
            statusText.setText(context.getString(R.string.REMOTE_SIGNING_DIALOG_TOUCH_MSG));
            iconView.setImageResource(R.drawable.ic_fingerprint);
        }
    };

    /**
     * Set the error text message for the UI elements
     *
     * EFFECTS: will update the {@link #statusText} and {@link #iconView} UI elements
     *
     * REQUIRES: NA
     *
     * @param errorMessage - error message to be displayed
     * @param resetState - indicate whether the fingerprint auth client should change the displayed message to the default
     */
    private void showError(CharSequence errorMessage, boolean resetState) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(errorMessage);
        // Drops any pending reset, so an earlier error's timer cannot replace this message early.
        statusText.removeCallbacks(resetHintRunnable);

        if(resetState) {
            // The error is shown for 1600 ms before the prompt returns. With resetState false, the
            // error stays on screen.
            statusText.postDelayed(resetHintRunnable, 1600);
        }
    }

    /**
     * Indicate whether or not the device can perform fingerprint authentication
     * @return true if fingerprint hardware is detected and at least one fingerprint is enrolled,
     * otherwise false
     */
    public boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Request a fingerprint authentication
     *
     * EFFECTS:
     *  1. Create a new {@link CancellationSignal}, used to cancel an ongoing authentication
     *  2. Call the {@link FingerprintManager#authenticate(FingerprintManager.CryptoObject, CancellationSignal, int, FingerprintManager.AuthenticationCallback, android.os.Handler)}
     *
     * REQUIRES: Fingerprint authentication service will be running
     *
     * @param cryptoObject crypto object passed to the authentication
     */
    @SuppressLint("MissingPermission")
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {

        // if the device cannot do fingerprint authentication, return immediately
        if(!isFingerprintAvailable()) {
            // No attempt is started and the existing cancellation signal is left unchanged.
            return;
        }

        // create a new cancellation signal and perform fingerprint authentication
        cancellationSignal = new CancellationSignal();
        // Cleared so that errors from this new attempt are shown again.
        cancelled = false;

        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        iconView.setImageResource(R.drawable.ic_fingerprint);
    }

    /**
     * Cancel the ongoing authentication attempt
     *
     * EFFECTS: Only if there is an ongoing authentication, the {@link #cancelled} flag is set and
     * the {@link #cancellationSignal} is cancelled
     *
     * REQUIRES: NA
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            // The flag is set before cancel() so the resulting cancel error is ignored. Clearing
            // the signal makes a second call a no-op.
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
    //endregion

    //region - OVERRIDE FROM FINGERPRINT AUTHENTICATION CALLBACK
    /**
     * Notification that a non-recoverable error has been encountered and the operation is complete.
     *
     * EFFECTS: If the authentication attempt has not been cancelled, the error message will be displayed and
     * the listener is notified of the failure
     *
     * REQUIRES: NA
     * @param errMsgId an integer identifying the error message
     * @param errString an human-readable error string that can be shown in UI
     */
    @Override
    public void onAuthenticationError(int errMsgId,
                                      CharSequence errString) {

        if(!cancelled) {
            // Only FINGERPRINT_ERROR_CANCELED returns to the prompt; other errors stay visible.
            // The listener is notified in both cases.
            showError(errString, errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED);
            listener.onFailed(errMsgId);
        }

    }

    /**
     * Notification that a recoverable error has been encountered during authentication. The error
     * is specified by the helpMsgId.
     *
     * EFFECTS: The error message is displayed
     *
     * REQUIRES: NA
     * @param helpMsgId an integer identifying the help message
     * @param helpString a human-readable string that can be shown in UI
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId,
                                     CharSequence helpString) {
        // Help messages are recoverable and the sensor keeps listening, so the prompt comes back
        // after the delay.
        showError(helpString, true);
    }

    /**
     * Called when a fingerprint is recognized.
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancels a pending reset so the prompt does not replace the success state.
        statusText.removeCallbacks(resetHintRunnable);
        listener.onAuthenticated();
    }

    /**
     * Called when a fingerprint is valid but not recognized.
     *
     * EFFECTS: The error message is displayed
     *
     * REQUIRES: NA
     */
    @Override
    public void onAuthenticationFailed() {
        // A finger was read but did not match. The sensor keeps listening and the listener is not
        // told.
        showError(context.getString(R.string.REMOTE_SIGNING_DIALOG_AUTHENTICATION_FAILED), true);
    }

    //endregion

    //region - ON FINGERPRINT LISTENER
    /**
     * Fingerprint Authentication flow callback
     *
     */
    public interface FingerprintListener {
        void onAuthenticated();

        void onFailed(int errMsgId);
    }
    //endregion
}
