/*
 * Collects a one-time password for login, relying on OtpDialogBase for the shared fields, method
 * options, resend cooldown and OTP length. newInstance packs the mobile number, the negative
 * button label and the account details into arguments, which onCreate and onCreateDialog unpack.
 * Sending or resending asks the hosting Login activity for a new code and starts a cooldown taken
 * from the stored account's service plan. Submitting passes the number and the typed code to Login
 * and calls loginWithOtp. When both SMS and email are offered, the confirm button starts disabled
 * and hidden.
 */
package com.calrenor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;


import com.google.android.material.textfield.TextInputLayout;
import com.sh80.R;
import com.calrenor.activities.BaseActivity;
import com.calrenor.activities.Login;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.dialogs.OtpDialogBase;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.util.SdkUtils;

public class OtpDialog extends OtpDialogBase implements TextWatcher {
	private Activity activity;

	/**
	 * Taken from the arguments and copied into the base class mobileNumber field in
	 * onCreateDialog.
	 */
	private String mobileNumber2;
	/**
	 * Serves both as the negative button's text and as the first argument of every requestOtp
	 * call.
	 */
	private String buttonLabel;

	private void onResendClicked2(View view) {
		((Login) activity).requestOtp(buttonLabel, mobileNumber2, getSelectedMethod());
		// The cooldown uses the SMS retry duration from the stored account detail, whichever
		// method is selected.
		startResendCooldown(AccountHelper.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpRetryDuration());
	}

	private void onCancelClicked(DialogInterface dialog, int which) {
		this.dismiss();
	}

	private void onDismissClicked(View v) {
		this.dismiss();
	}

	private void onSubmitOtp(View v) {
		// Only an empty code is rejected; any other text goes to Login exactly as typed, without
		// trimming.
		if (otpField.getText().toString().isEmpty()) {
			otpField.setError(getString(R.string.VIEWER_DOCUMENT_ACCESS_ERROR_OTP));
		} else {
			((Login) activity).setOtpMobileNumber(mobileNumber2);
			((Login) activity).setOtpCode(otpField.getText().toString());
			((Login) activity).loginWithOtp();
		}
	}

	public static OtpDialog newInstance(String mobileNumber, String buttonLabel, GetAccountDetailResponse accountDetailResponse) {
		OtpDialog fragment = new OtpDialog();

		Bundle bundle = new Bundle();
		bundle.putSerializable("mobile_number", mobileNumber);
		bundle.putString("button_label", buttonLabel);
		bundle.putSerializable("account_details", accountDetailResponse);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * String.replace swaps every "$" in the template. For SMS, matched without regard to case, it
	 * inserts SdkUtils.maskString of the mobile number; any other method uses getMaskedContact
	 * with the email note.
	 */
	public void updateNote(String method) {
		((TextView) inputLayout.findViewById(R.id.note))
				.setText(
						method.equalsIgnoreCase("SMS") ?
								getString(R.string.LOGIN_PAGE_INPUT_OTP_NOTE).replace("$", SdkUtils.maskString(mobileNumber2)) :
								getString(R.string.LOGIN_PAGE_INPUT_OTP_NOTE_EMAIL).replace("$", getMaskedContact())
				);
	}

	@Override
	public void sendOtp(String method) {
		// Same request and cooldown as resend, but for the method passed in rather than
		// getSelectedMethod.
		updateNote(method);
		((Login) activity).requestOtp(buttonLabel, mobileNumber2, method);
		startResendCooldown(AccountHelper.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpRetryDuration());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		// getArguments is non-null only when the fragment comes from newInstance; a bare
		// constructor makes this line throw NullPointerException.
		this.mobileNumber2 = getArguments().getString("mobile_number");
		this.buttonLabel = getArguments().getString("button_label");
		// This activity is later cast to both Login and BaseActivity, so the host must be of both
		// types.
		activity = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String title = getString(R.string.VIEWER_TITLE_OTP);

		SpannableString spannableString = new SpannableString(title.toUpperCase());
		// color for the title
		spannableString.setSpan(new ForegroundColorSpan(((BaseActivity)activity).getLevelOneColor()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// set the title
		builder.setTitle(spannableString);

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_otp_authentication, null);
		resendView = view.findViewById(R.id.resend_otp);

		resendView.setOnClickListener(this::onResendClicked2);
		otpField = view.findViewById(R.id.otp);

		otpLayout = (TextInputLayout) view.findViewById(R.id.otpLayout);

		otpField.addTextChangedListener(this);
		// The OTP length comes from the account detail stored by AccountHelper. The SMS and email
		// options below come from the account details in the arguments.
		setOtpLength(AccountHelper.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpLength());

		// Copies the number into the base class field before initOptions runs.
		mobileNumber = mobileNumber2;

		GetAccountDetailResponse accountDetails = (GetAccountDetailResponse) getArguments().getSerializable("account_details");
		initOptions(
				(ConstraintLayout) view.findViewById(R.id.otpMethodsGroup),
				(RelativeLayout) view.findViewById(R.id.otpFieldGroup),
				accountDetails.getServicePlan().getSettings().isSmsOtp(),
				accountDetails.getServicePlan().getSettings().isEmailOtp(),
				accountDetails.getUserEmail()
		);

		builder.setView(view);

		// The null listener here, plus the direct click handler set after show, keeps the builder
		// from auto-dismissing, so an empty code leaves the dialog open.
		builder.setPositiveButton(getString(R.string.LOGIN_PAGE_TITLE), null);
		builder.setNegativeButton(buttonLabel, (dialog, which) -> onCancelClicked(dialog, which));

		otpField.requestFocus();
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// show must run before getButton, which returns null until the dialog is shown.
		dialog.show();

		confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

		// These button colors come from fixed resources and hex values, not from BrandingResponse,
		// and are applied only on M or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			confirmButton.setTextColor(getContext().getResources().getColor(R.color.level_five));
			confirmButton.setBackgroundColor(getContext().getResources().getColor(R.color.level_one));
			cancelButton.setTextColor(Color.parseColor("#232323"));
			cancelButton.setBackgroundColor(Color.parseColor("#f0f0f0"));
			applyButtonStyle(confirmButton);
			applyButtonStyle(cancelButton);
		}

		if (emailAvailable && smsAvailable) {
			confirmButton.setEnabled(false);
			confirmButton.setVisibility(View.GONE);
		}

		// Replacing the button's click listener bypasses the builder's negative listener, so the
		// cancel button goes to onDismissClicked instead.
		cancelButton.setOnClickListener(this::onDismissClicked);
		confirmButton.setOnClickListener(this::onSubmitOtp);

		return dialog;
	}

	@Override
	public void onPause() {
		// The window asks for the keyboard always visible, so it is hidden explicitly before
		// pausing.
		SdkUtils.hideKeyboard(getActivity());
		super.onPause();
	}

}
