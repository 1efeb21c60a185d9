/*
 * Asks the user to accept a privacy policy in a non-cancelable branded dialog, titled with the
 * name passed to newInstance. Cancel only closes the dialog. Agreeing closes it and finishes the
 * host activity with RESULT_OK, returning that result to the activity's caller.
 */
package com.calrenor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sh80.R;

import java.util.Objects;

public class PrivacyPolicyDialog extends BaseBrandedDialog {
	/**
	 * Captured in onCreate and used in onAgreeClicked to set the result and finish.
	 */
	private Activity activity;

	private void onCancelClicked(DialogInterface dialogInterface, int which) {
		this.dismiss();
	}

	private void onAgreeClicked(View view) {
		this.dismiss();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	public static PrivacyPolicyDialog newInstance(String name) {
		PrivacyPolicyDialog fragment = new PrivacyPolicyDialog();

		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = getActivity().getLayoutInflater().inflate(R.layout.privacy_policy, null);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.TERMS_AND_CONDITIONS_AGREE_MENU), null);
		builder.setNegativeButton(getString(R.string.COMMON_CANCEL), (dialogInterface, which) -> onCancelClicked(dialogInterface, which));

		AlertDialog dialog = builder.create();
		dialog.show();

		Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The builder received a null listener for this button, so this handler is its only
		// action.
		okButton.setOnClickListener((view1) -> onAgreeClicked(view1));

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		Objects.requireNonNull(dialog);
		// The title comes from the name argument, so the fragment must be created through
		// newInstance.
		styleButtons((AlertDialog)dialog, getArguments().getString("name"));
	}
}
