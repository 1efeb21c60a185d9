/*
 * Shows a non-cancelable dialog that collects a user name and password and hands them to the
 * hosting Login activity for Active Directory sign-in. onCreateDialog builds the view and buttons
 * and registers a show listener that takes over the positive button. onStart then applies the
 * branded button and title styling from BaseBrandedDialog. The login button checks the fields in
 * order and flags only the first empty one. Only when both are filled does it hide the keyboard,
 * dismiss, and pass the trimmed values to the activity.
 */
package com.calrenor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.sh80.R;
import com.calrenor.activities.Login;
import com.calrenor.sdk.util.SdkUtils;

import java.util.Objects;

public class ActiveDirectoryLoginDialog extends BaseBrandedDialog {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ad_auth_login, null);
		adBuilder.setView(view);
		setCancelable(false);

		EditText passwordField = view.findViewById(R.id.et_password_user);
		EditText userNameField = view.findViewById(R.id.et_email_user);

		adBuilder.setTitle(getString(R.string.ACTIVE_DIRECTORY_TITLE).toUpperCase());
		userNameField.setEnabled(true);

		adBuilder.setPositiveButton(getString(R.string.LOGIN_PAGE_BUTTON_TEXT_LOGIN), null);
		adBuilder.setNegativeButton(R.string.COMMON_CANCEL, (di, which) -> onCancelClicked(di, which));

		AlertDialog dialog = adBuilder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// AlertDialog.getButton returns null until the dialog is shown, so the binding has to
		// happen in the show listener rather than right after create.
		dialog.setOnShowListener((di) -> bindLoginButton(dialog, userNameField, passwordField, di));
		dialog.show();
		return dialog;
	}

	private void onCancelClicked(DialogInterface di, int which) {
		this.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		Objects.requireNonNull(dialog);
		styleButtons((AlertDialog)dialog, getString(R.string.ACTIVE_DIRECTORY_TITLE));
	}

	// The positive button is rebound after showing so that validation errors keep the dialog open
	private void bindLoginButton(AlertDialog dialog, EditText userNameField, EditText passwordField, DialogInterface di) {
		Button login = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		login.setOnClickListener((View view) -> submitCredentials(userNameField, passwordField, view));
	}

	private void submitCredentials(EditText userNameField, EditText passwordField, View view) {
		// Emptiness is checked on the raw text while the values sent are trimmed, so input of only
		// spaces passes validation and reaches the activity as an empty string.
		if (userNameField.getText().toString().isEmpty()) {
			userNameField.setError(this.getActivity().getString(R.string.LOGIN_PAGE_ERROR_INVALID_USER_NAME));
			userNameField.requestFocus();
		} else if (passwordField.getText().toString().isEmpty()) {
			passwordField.setError(this.getActivity().getString(R.string.ACCESS_SECURITY_ERROR_MSG_PASSWORD));
			passwordField.requestFocus();
		} else {
			SdkUtils.hideKeyboard(getActivity());
			// The dialog is dismissed before the activity is called. The cast below requires the
			// host to be a Login activity, or it throws ClassCastException.
			this.dismiss();
			((Login)getActivity()).loginWithActiveDirectory(userNameField.getText().toString().trim(), passwordField.getText().toString().trim());
		}
	}
}
