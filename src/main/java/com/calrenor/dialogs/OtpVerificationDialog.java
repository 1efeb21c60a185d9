/*
 * Collects a one-time code sent by SMS to a given mobile number, submits it for verification, and
 * offers a resend option after a delay. newInstance stores the number and the positive-button
 * label as arguments. onCreate reads them back and keeps the activity, and onCreateDialog builds
 * the form, arms the resend timer and wires the buttons. requestOtp and verifyOtp each refresh an
 * expired access token before starting their task on the thread pool. The dialog dismisses itself
 * before either request starts, so both tasks rely on the kept activity reference.
 */
package com.calrenor.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sh80.R;
import com.calrenor.activities.BaseActivity;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.authentication.OtpVerification;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.dialogs.OtpDialogBase;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.OtpAuthenticationTask;
import com.calrenor.tasks.OtpVerificationTask;

public class OtpVerificationDialog extends OtpDialogBase implements TextWatcher {

    //region PRIVATE FIELDS

    // ===== CLASS FIELDS
    private String mobileNumber3;
    /**
     * Text for the positive button, read in onCreate and applied when the builder is configured.
     */
    private String buttonLabel;

    /**
     * Kept from onCreate so requests started after dismissal still have a context and a
     * BaseActivity to report unauthorized responses to.
     */
    private Activity activity;

    //endregion

    //region CONSTRUCTOR

    public static OtpVerificationDialog newInstance(String mobileNumber, String buttonLabel) {
        OtpVerificationDialog dialog = new OtpVerificationDialog();

        Bundle bundle = new Bundle();
        // Both strings are stored as Serializable; onCreate reads them back with getString under
        // the same keys.
        bundle.putSerializable("mobile_no", mobileNumber);
        bundle.putSerializable("button_label", buttonLabel);
        dialog.setArguments(bundle);

        return dialog;
    }

    //endregion

    //region CONFIGURATION

    public void requestOtp() {

        // When the stored expires_in value (0 if absent) counts as expired, a refresh-token login
        // runs first and the OTP request is sent only from its success callback.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    AuthenticationViaOTP authenticate = new AuthenticationViaOTP(mobileNumber3);
                    // Inside the callback the label comes from the kept activity, because the
                    // fragment's own getString needs it to still be attached.
                    OtpAuthenticationTask otpTask = new OtpAuthenticationTask(activity, activity.getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));

                    otpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authenticate);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    ((BaseActivity) activity).handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            AuthenticationViaOTP authenticate = new AuthenticationViaOTP(mobileNumber3);
            OtpAuthenticationTask otpTask = new OtpAuthenticationTask(activity, getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));

            otpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authenticate);
        }
    }

    @Override
    public void sendOtp(String otpCode) {
        // not used by this dialog
    }

    /**
     * Send the OTP submitted by user
     *
     */
    public void verifyOtp() {

        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // Dashes are stripped before sending, so an entry of 123-456 is submitted as
                    // 123456.
                    OtpVerification otpVerification = new OtpVerification(otpField.getText().toString().replace("-", ""));
                    OtpVerificationTask verificationTask = new OtpVerificationTask(activity, activity.getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));

                    verificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otpVerification);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    ((BaseActivity) activity).handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            OtpVerification otpVerification = new OtpVerification(otpField.getText().toString().replace("-", ""));
            OtpVerificationTask verificationTask = new OtpVerificationTask(activity, getString(R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY));

            verificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otpVerification);
        }
    }

    //endregion

    // ===== CONFIGURE LISTENERS
    private void onVerifyClicked(View v) {
        // An empty entry shows an error and leaves the dialog open, which works only because the
        // positive button's listener is replaced after show; any non-empty text is submitted
        // without a length check here.
        if(otpField.getText().toString().isEmpty()) {
            otpField.setError(getString(R.string.VIEWER_DOCUMENT_ACCESS_ERROR_OTP));
        } else {
            dismiss();
            verifyOtp();
        }
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    private void onResendClicked3(View v) {
        // Only a new request task is started with the stored number; this dialog is not shown
        // again.
        dismiss();
        requestOtp();
    }

    /**
     * Call after the allowed resend OTP time interval
     */
    private void enableResendButton() {
        // The delayed call can run after the dialog is gone, so it acts only while the view exists
        // and the fragment is still attached.
        if((resendView != null) && (getActivity() != null)) {
            resendView.setEnabled(true);
            resendView.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_blue_light));
        }
    }

    //region LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        // ===== GET ARGUMENTS PASSED DURING INITIALIZATION
        mobileNumber3 = getArguments().getString("mobile_no");
        buttonLabel = getArguments().getString("button_label");

        // ===== KEEP A REFERENCE TO THE ACTIVITY
        this.activity = getActivity();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // ===== STYLE DIALOG TITLE
        String stringTitle = getString(R.string.VIEWER_TITLE_OTP);
        SpannableString spannableStringTitle = new SpannableString(getString(R.string.VIEWER_TITLE_OTP).toUpperCase());
        // The host must be a BaseActivity, whose level-one color tints the title.
        spannableStringTitle.setSpan(new ForegroundColorSpan(((BaseActivity) activity).getLevelOneColor()), 0, stringTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(spannableStringTitle);

        // ===== INFLATE LAYOUT
        View mOtpForm = getActivity().getLayoutInflater().inflate(R.layout.dialog_otp_authentication, null);

        // ===== SET LAYOUT TO DIALOG
        builder.setView(mOtpForm);

        // ===== CONFIGURE RE-SEND REFERENCE
        resendView = mOtpForm.findViewById(R.id.resend_otp);
        resendView.setOnClickListener(this::onResendClicked3);
        resendView.setEnabled(false);
        // Resend starts disabled and gray; the plan's retry duration in seconds is converted to
        // milliseconds for the delay (30 gives 30000 ms) before enableResendButton turns it blue.
        resendView.setTextColor(Color.GRAY);

        // ===== ENABLE RE-SEND ONCE THE ALLOWED RE-TRY DURATION HAS EXPIRED
        resendView.postDelayed(this::enableResendButton, AccountHelper.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpRetryDuration() * 1000L);

        // ===== SET ON CLIENT OTP ENTER
        otpField = mOtpForm.findViewById(R.id.otp);
        // The dialog itself is the field's TextWatcher, and the expected OTP length comes from the
        // account's service plan.
        otpField.addTextChangedListener(this);

        setOtpLength(AccountHelper.getAccountDetail(activity).getServicePlan().getSettings().getSmsOtpLength());

        TextView note = mOtpForm.findViewById(R.id.note);
        // The note ends with the masked mobile number.
        note.setText(String.format("%s %s", getString(R.string.VERIFY_MOBILE_NUMBER_OTP_PANEL_NOTES), SdkUtils.maskString(mobileNumber3)));

        // ===== CONFIGURE BUTTON LISTENERS
        // NOTE: Positive button created with null click event. Listener set after the dialog is shown (below) to prevent dialog from auto-closing
        builder.setPositiveButton(this.buttonLabel, null);
        builder.setNegativeButton(getString(R.string.COMMON_CANCEL), this::onCancelClicked);

        // ===== BUILD AND SHOW DIALOG
        AlertDialog dialog = builder.create();
        // Soft input is set to visible so the keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // ===== ADD LISTENER AFTER DIALOG SHOWN
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onVerifyClicked);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty title is passed because the title was already set on the builder.
        styleDialog((AlertDialog) getDialog(), "");
    }

    //endregion
}
