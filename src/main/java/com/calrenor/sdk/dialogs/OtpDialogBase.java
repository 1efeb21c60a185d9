/*
 * Base for one-time-code dialogs: it lets the user choose SMS or email delivery, switches between
 * a choice layout and a code-entry layout, inserts dashes into the code field while typing, and
 * runs resend cooldowns. A subclass assigns otpField, resendView and mobileNumber, registers this
 * object as otpField's TextWatcher, then calls initOptions and setOtpLength. initOptions either
 * shows the choice layout or calls the subclass's sendOtp at once. selectedMethod, set by the
 * choice handlers, is what later requests read through getSelectedMethod.
 */
package com.calrenor.sdk.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

public abstract class OtpDialogBase extends StyledDialogFragment implements TextWatcher {

    protected EditText otpField;
    protected TextInputLayout otpLayout;
    protected String mobileNumber;
    protected int otpLength;
    protected int retryDuration;
    protected TextView resendView;
    protected ConstraintLayout choiceLayout;
    protected RelativeLayout inputLayout;
    protected boolean smsAvailable;
    protected boolean emailAvailable;
    protected Button confirmButton;
    /**
     * Turned off by setOtpLength for lengths not divisible by three, or directly by a subclass;
     * the text watcher then leaves input untouched.
     */
    protected boolean autoFormatEnabled = true;
    private String maskedContact;
    private String selectedMethod = "SMS";
    /**
     * Guards against re-entry, because the edits made in afterTextChanged fire the watcher again.
     */
    private boolean replacingText;
    /**
     * dashDeleted, dashPosition and cursorAfterDash carry what beforeTextChanged saw into
     * afterTextChanged for the same edit.
     */
    private boolean dashDeleted;
    private int dashPosition;
    private boolean cursorAfterDash;
    private TextView emailOption;
    private TextView smsOption;
    private TextView resendLinkView;

    public static String maskEmail(String email) {
        if (email != null && !email.trim().isEmpty() && email.contains("@")) {
            email = email.trim();
            String[] emailParts = email.split("@");
            String username = emailParts[0];
            String domain = email.split("@")[1];
            if (username.length() >= 2) {
                int maskLength = username.length() - 2;

                StringBuilder maskedUsername = new StringBuilder();
                maskedUsername.append(username.charAt(0));
                for (int i = 0; i < maskLength; i++) {
                    maskedUsername.append("*");
                }
                maskedUsername.append(username.charAt(username.length() - 1));

                email = maskedUsername + "@" + domain;
            }
            return email;
        }
        return " ";
    }

    /**
     * Switches to the input layout 500 ms after an option is chosen; the caller sends the code
     * request right away.
     */
    private void scheduleShowInput() {
        new Handler().postDelayed(this::showInputStage, 500L);
    }

    /**
     * Used by the resend link to return to the choice layout after a 10 ms delay.
     */
    private void scheduleShowChoice() {
        new Handler().postDelayed(this::showChoiceStage, 10L);
    }

    private void enableResendView() {
        // The activity check covers a delayed callback that fires after the fragment has left its
        // activity.
        if (resendView != null && this.getActivity() != null) {
            resendView.setEnabled(true);
            resendView.setTextColor(ContextCompat.getColor(this.getActivity(), android.R.color.holo_blue_light));
        }
    }

    private void enableResendLinkView() {
        if (resendLinkView != null && this.getActivity() != null) {
            resendLinkView.setEnabled(true);
            resendLinkView.setTextColor(ContextCompat.getColor(this.getActivity(), android.R.color.holo_blue_light));
        }
    }

    private void onEmailClicked(View v) {
        selectEmail();
    }

    private void onSmsClicked(View v) {
        selectSms();
    }

    private void onResendClicked(View v) {
        scheduleShowChoice();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!autoFormatEnabled) return;
        if (replacingText) return;
        int selStart = Selection.getSelectionStart(s);
        int selEnd = Selection.getSelectionEnd(s);
        // Matches only a single dash removed with a collapsed cursor in text longer than one
        // character; selStart equal to start + 1 means backspace from just after the dash,
        // otherwise a forward delete from before it.
        if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == '-' && selStart == selEnd) {
            dashDeleted = true;
            dashPosition = start;
            cursorAfterDash = selStart == start + 1;
        } else {
            dashDeleted = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!autoFormatEnabled) return;
        if (replacingText) return;
        replacingText = true;

        // The neighbouring digit goes too: backspace deletes the one before the dash, forward
        // delete the one after. E.g. backspace in 123-|45 leaves 1245.
        if (dashDeleted && dashPosition > 0) {
            if (cursorAfterDash) {
                if (dashPosition - 1 < s.length()) {
                    s.delete(dashPosition - 1, dashPosition);
                }
            } else {
                if (dashPosition < s.length()) {
                    s.delete(dashPosition, dashPosition + 1);
                }
            }
        }

        // A dash is appended when the text reaches 3 or 7 characters, e.g. typing 123 gives 123-
        // with the cursor at the end; the setText call re-enters the watcher, which replacingText
        // turns away.
        if (s.length() == 3 || s.length() == 7) {
            String token = otpField.getText().toString();
            String newToken = String.format("%s-", token);
            otpField.setText(newToken);
            otpField.setSelection(otpField.length());
        }
        replacingText = false;
    }

    /**
     * Needs choiceLayout and inputLayout, which initOptions assigns only when both layouts are
     * given.
     */
    private void showInputStage() {
        otpField.setText("");
        otpLayout.setErrorEnabled(false);
        choiceLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputLayout.findViewById(ResourceIds.etCode).requestFocus();
        SdkUtils.showKeyboard(getActivity());
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    private void showChoiceStage() {
        inputLayout.setVisibility(View.GONE);
        choiceLayout.setVisibility(View.VISIBLE);
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Greys out the resend link and re-enables it after retryInSecs seconds, e.g. 30 gives a 30000
     * ms delay; without a bound link it does nothing.
     */
    public void startResendLinkCooldown(int retryInSecs) {
        if (resendLinkView == null) return;
        resendLinkView.setEnabled(false);
        resendLinkView.setTextColor(Color.GRAY);
        resendLinkView.postDelayed(this::enableResendLinkView, retryInSecs * 1000L);
    }

    public void showError(String message) {
        otpField.setText("");
        DialogUtils.showErrorDialog(getActivity(), message);
    }

    public void setOtpLength(int length) {
        // Multiples of three leave room for a dash after each group but the last: 6 becomes 7
        // (123-456), 9 becomes 11 (123-456-789). Other lengths turn auto-format off and cap the
        // raw characters.
        if (length % 3 == 0) {
            length += (length / 3) - 1;
        } else {
            autoFormatEnabled = false;
        }
        otpField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void initOptions(ConstraintLayout choice, RelativeLayout input, boolean smsEnabled, boolean emailEnabled, String email) {
        // maskedContact and both availability flags are set before the null-layout check, so they
        // hold even when no layouts are bound.
        maskedContact = maskEmail(email);
        emailAvailable = emailEnabled;
        // SMS counts only with a non-empty mobileNumber, so the subclass must set mobileNumber
        // before this call.
        smsAvailable = smsEnabled && mobileNumber != null && !mobileNumber.isEmpty();
        if (choice == null || input == null) return;
        choiceLayout = choice;
        inputLayout = input;
        // With both methods the user picks first and SMS starts selected; nothing is sent until
        // selectEmail or selectSms runs.
        if (emailEnabled && smsAvailable) {
            input.setVisibility(View.GONE);
            choiceLayout.setVisibility(View.VISIBLE);
            emailOption = choiceLayout.findViewById(ResourceIds.tvWhereEmail);
            smsOption = choiceLayout.findViewById(ResourceIds.tvWhereSms);
            emailOption.setText(String.format("%s %s", getString(StringIds.otpViaEmail), maskedContact));
            smsOption.setText(String.format("%s %s", getString(StringIds.otpViaSms), SdkUtils.maskString(mobileNumber)));
            smsOption.setSelected(true);
            emailOption.setOnClickListener(this::onEmailClicked);
            smsOption.setOnClickListener(this::onSmsClicked);
            resendLinkView = input.findViewById(ResourceIds.resendInside);
            resendLinkView.setOnClickListener(this::onResendClicked);
        } else {
            input.findViewById(ResourceIds.llOtpOptions).setVisibility(View.GONE);
            // With one method the options row is hidden and the request goes out at once; if
            // neither is available, selectedMethod keeps its previous value, SMS by default.
            if (smsAvailable) {
                selectedMethod = "SMS";
            } else if (emailEnabled) {
                selectedMethod = "EMAIL";
            }
            sendOtp(selectedMethod);
        }
    }

    public String getSelectedMethod() {
        return selectedMethod;
    }

    public String getMaskedContact() {
        return maskedContact;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the choice layout is shown first, the keyboard starts hidden; showInputStage brings
        // it up later.
        if (smsAvailable && emailAvailable) {
            Window window = getDialog().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    protected void selectEmail() {
        // Acts only when both options were bound by initOptions; the request is sent immediately
        // while the layout switch waits for scheduleShowInput.
        if (smsOption != null && emailOption != null) {
            emailOption.setSelected(true);
            smsOption.setSelected(false);
            selectedMethod = "EMAIL";
            scheduleShowInput();
            sendOtp(selectedMethod);
        }
    }

    protected void selectSms() {
        if (smsOption != null && emailOption != null) {
            smsOption.setSelected(true);
            emailOption.setSelected(false);
            selectedMethod = "SMS";
            scheduleShowInput();
            sendOtp(selectedMethod);
        }
    }

    /**
     * Both the resend button and the resend link go grey for retryInSecs seconds; if resendView is
     * null, neither cooldown starts.
     */
    public void startResendCooldown(int retryInSecs) {
        if (resendView == null) return;
        resendView.setEnabled(false);
        resendView.setTextColor(Color.GRAY);
        resendView.postDelayed(this::enableResendView, retryInSecs * 1000L);
        startResendLinkCooldown(retryInSecs);
    }

    /**
     * Called by initOptions and the option handlers with SMS or EMAIL.
     */
    public abstract void sendOtp(String chosenOtpType);
}
