/*
 * Reuses the OTP dialog layout to ask for a signing PIN or password and hands the entered text to
 * the hosting PackageSigner activity. Arguments choose the mode: auth_type pin selects PIN wording
 * and masking, anything else the password path; description fills the info line, and
 * auth_field_type a switches to plain text input. No code is requested: the options row and resend
 * button are hidden, initOptions is not called and sendOtp is empty.
 */
package com.calrenor.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.http.DocumentManager;

public class PasswordDialog extends OtpDialogBase {
    private String authType = "";
    private String description = "";
    private String authFieldType = "";

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    private void onConfirmClicked(View v) {
        // An empty field keeps the dialog open and shows the PIN or the generic required error.
        if (otpField.getText().toString().isEmpty()) {
            otpField.requestFocus();
            if (authType.equals("pin")) {
                otpField.setError(getString(StringIds.pinRequired));
            } else {
                otpField.setError(getString(StringIds.fieldRequired));
            }
        } else if (authType.equals("pin")) {
            ((PackageSigner) this.getActivity()).onPinEntered(otpField.getText().toString());
            // The host activity must be a PackageSigner or the cast throws; the dialog closes only
            // after the value is handed over.
            dismiss();
        } else {
            ((PackageSigner) this.getActivity()).onPasswordEntered(otpField.getText().toString());
            dismiss();
        }
    }

    private void bindConfirmButton(final AlertDialog alertDialog, DialogInterface dialog) {
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Replaces the positive button's default handling, which would close the dialog, so an
        // empty entry can keep it open.
        button.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close it; only the cancel button or a confirmed
        // entry does.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Missing keys keep the empty defaults, so no auth_type means the password path.
        if (getArguments() != null) {
            if (getArguments().containsKey("auth_type")) {
                authType = getArguments().getString("auth_type");
            }
            if (getArguments().containsKey("description")) {
                description = getArguments().getString("description");
            }
            if (getArguments().containsKey("auth_field_type")) {
                authFieldType = getArguments().getString("auth_field_type");
            }
        }

        // add custom title
        String authTypeStr = authType.equals("pin") ? getString(StringIds.signingPinTitle) : getString(StringIds.signingAuthenticationTitle);
        SpannableString enterSigningPassword = new SpannableString(authTypeStr.toUpperCase());
        // Colours the title with DocumentManager.getLevelOneColor().
        enterSigningPassword.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()), 0, authTypeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(enterSigningPassword);
        // build layout
        View dialog = getActivity().getLayoutInflater().inflate(LayoutIds.otpDialog, null);

        TextView info = dialog.findViewById(ResourceIds.tvMobileNumber);
        info.setText(description);

        // set layout properties
        otpField = dialog.findViewById(ResourceIds.etCode);
        resendView = dialog.findViewById(ResourceIds.sendReq);
        resendView.setVisibility(View.GONE);
        dialog.findViewById(ResourceIds.llOtpOptions).setVisibility(View.GONE);

        if (authFieldType.equalsIgnoreCase("a")) {
            otpField.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Set before the watcher is added, so typed text never gets dashes inserted.
        autoFormatEnabled = false;

        if (authType.equals("pin")) {
            otpField.setHint(getString(StringIds.pinHint));
            // Only the PIN path masks the input; the password path keeps the layout's own input
            // settings.
            otpField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            otpField.setHint(getString(StringIds.passwordHint));
        }
        otpField.addTextChangedListener(this);
        // build dialog
        builder.setView(dialog);
        // force buttons to exist
        builder.setPositiveButton(StringIds.confirm, null);
        builder.setNegativeButton(StringIds.cancel, (dialog1, which) -> onCancelClicked(dialog1, which));
        // create alert dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The positive button exists only once the dialog is shown, so its click handler is bound
        // here.
        alertDialog.setOnShowListener(dialog1 -> bindConfirmButton(alertDialog, dialog1));

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        // Styling is applied on each start, once the dialog exists.
        styleDialog(alertDialog, "");
    }

    @Override
    public void sendOtp(String chosenOtpType) {

    }
}
