/*
 * Shows a retained, non-cancelable dialog that waits for a fingerprint through
 * FingerprintAuthCallback. The callback drives the icon and status views and reports back through
 * the FingerprintListener methods. Listening starts in onResume and stops in onPause. A successful
 * scan asks the hosting Home activity to refresh its token and closes the dialog. Error codes 7
 * and 9 turn biometric login off in SessionPreferences, relabel the cancel button to OK, and make
 * that button open Login with the current intent's extras.
 */
package com.calrenor.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.activities.BaseActivity;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.fingerprint.FingerprintAuthCallback;

import java.util.Objects;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends BaseBrandedDialog implements FingerprintAuthCallback.FingerprintListener {
	private FingerprintAuthCallback fingerprintAuth;
	private AlertDialog dialog;
	private BaseActivity activity;
	private boolean fingerprintEnabled;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Requires a BaseActivity host; onAuthenticated further casts it to Home.
		this.activity = (BaseActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fingerprintAuth, the dialog reference and the lockout flag
		// across configuration changes.
		setRetainInstance(true);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder fpBuilder = new AlertDialog.Builder(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fingerprint_device_registration_gs, null);

		((TextView) view.findViewById(R.id.fingerprint_status)).setText(R.string.REMOTE_SIGNING_DIALOG_TOUCH_MSG);

		fingerprintAuth = new FingerprintAuthCallback(
				getActivity().getSystemService(FingerprintManager.class),
				(ImageView) view.findViewById(R.id.fingerprint_icon),
				(TextView) view.findViewById(R.id.fingerprint_status),
				this,
				getContext()
		);
		if (!fingerprintAuth.isFingerprintAvailable()) {
			fingerprintAuth.stopListening();
		}

		fpBuilder.setView(view);
		fpBuilder.setNegativeButton(R.string.COMMON_CANCEL, (di, which) -> onCancelClicked(di, which));
		dialog = fpBuilder.create();
		dialog.show();
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		Objects.requireNonNull(dialog);
		styleButtons((AlertDialog) dialog, getString(R.string.BIOMETRIC_LOGIN_AUTHENTICATION_DIALOG_TITLE).toUpperCase());
	}

	private void onCancelClicked(DialogInterface di, int which) {
		// fingerprintEnabled is set only by error code 7 or 9 in onFailed. A plain cancel
		// therefore only dismisses, while a cancel after such an error first starts Login carrying
		// the current intent's extras.
		if (fingerprintEnabled) {
			Intent intent = new Intent(activity, Login.class);
			intent.putExtras(activity.getIntent());
			startActivity(intent);
		}
		this.dismiss();
	}

	@Override
	public void onAuthenticated() {
		((Home) activity).refreshToken();
		dismiss();
	}

	@Override
	public void onFailed(int errorCode) {
		// Lockout errors disable biometric login and turn the cancel button into an OK that leads to Login
		if (errorCode == 7 || errorCode == 9) {
			fingerprintEnabled = true;
			// The change is written to preferences and then saved to the session, so biometric
			// login stays off after this dialog closes.
			SessionPreferences.setBiometricLogin(false);
			SessionPreferences.putBooleanPreference(activity, "is_biometric_showns", false);
			SessionPreferences.saveSession(activity);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(getString(R.string.COMMON_OK));
			dialog.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here and restarting in onResume keeps the sensor released while the dialog is
		// not in the foreground.
		fingerprintAuth.stopListening();
	}

	@Override
	public void onResume() {
		super.onResume();
		fingerprintAuth.startListening(null);
	}
}
