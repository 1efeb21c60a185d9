/*
 * Runs the screen for resetting the password of the account whose email arrives in the launching
 * intent, using a new password plus a security question and answer. The email is shown read-only,
 * the account password policy is fetched for that email, and edits to the new password are checked
 * against the policy as the user types. The save button runs the field checks in order and sends
 * the reset request only when all of them pass. A successful reset stores the returned tokens,
 * clears the entered fields and closes the screen.
 */
package com.calrenor.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountPasswordPolicy;
import com.calrenor.sdk.apis.v3.account.ResetPassword;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;
import com.calrenor.sdk.asynctasks.v4.GetAccountPasswordPolicyTask;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.ResetPasswordTask;

import java.util.regex.Pattern;

public class PasswordResetActivity extends BaseActivity implements TextWatcher, GetAccountPasswordPolicyTask.OnPasswordPolicy {
    private EditText email;

    private EditText password;
    private EditText confirmPassword;
    private EditText securityQuestion;
    private EditText securityAnswer;
    /**
     * Null until a policy response without an error message arrives; while null, validation passes
     * and focus changes do nothing.
     */
    private GetAccountPasswordPolicyResponse policy;
    private TextView hintLengthValue;
    private TextView policyTitle;
    private Button saveButton;
    /**
     * Filled from the intent in initViews and used both as the shown email and as the account for
     * the policy request.
     */
    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupToolbar(getString(R.string.RESET_PASSWORD_PAGE_TITLE).toUpperCase(), true, true);
        // Must run before fetchPasswordPolicy and the email setText, since it assigns the views
        // and reads userEmail that both of them use.
        initViews();
        fetchPasswordPolicy();
        email.setText(userEmail);
        disableEditing(email);

        bindListeners();
    }

    private void bindListeners() {
        password.addTextChangedListener(this);
        password.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChanged(v, hasFocus));
        saveButton.setOnClickListener(v -> onSaveClicked(v));
    }

    /**
     * Shows the value but blocks input: a null key listener stops typing, the focus flags keep the
     * field from being selected, and the gray text and transparent hint mark it as fixed.
     */
    private void disableEditing(TextView textView) {
        textView.setHintTextColor(Color.TRANSPARENT);
        textView.setTextColor(Color.GRAY);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setFocusableInTouchMode(false);
        textView.setKeyListener(null);
    }

    private void hidePasswordHints() {
        findViewById(R.id.hint_password_length).setVisibility(View.GONE);
        findViewById(R.id.hint_digit).setVisibility(View.GONE);
        findViewById(R.id.hint_uppercase).setVisibility(View.GONE);
        findViewById(R.id.hint_special_char).setVisibility(View.GONE);
        policyTitle.setVisibility(View.GONE);
    }

    /**
     * Gaining focus re-runs validation so the hints for unmet rules return; losing focus hides all
     * of them and the title.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (policy != null) {
            if (hasFocus) {
                validatePassword();
            } else {
                hidePasswordHints();
            }
        }
    }

    private void onSaveClicked(View v) {
        attemptReset();
    }

    private void initViews() {
        email = findViewById(R.id.et_email);
        password = findViewById(R.id.et_password);
        confirmPassword = findViewById(R.id.et_confirm_password);
        securityQuestion = findViewById(R.id.et_security_question);
        securityAnswer = findViewById(R.id.et_security_answer);
        hintLengthValue = findViewById(R.id.hint_password_length_value);
        policyTitle = findViewById(R.id.tv_password_policy_title);
        saveButton=(Button)findViewById(R.id.btn_save);
        TextView digit = findViewById(R.id.tv_include_one_char);
        TextView upperCase = findViewById(R.id.tv_upper_case);
        TextView specialCharacter = findViewById(R.id.tv_special_character);

        saveButton.setBackgroundColor(getLevelTwoColor());
        saveButton.setTextColor(getLevelFiveColor());
        hintLengthValue.setTextColor(getLevelThreeColor());
        digit.setTextColor(getLevelThreeColor());
        specialCharacter.setTextColor(getLevelThreeColor());
        upperCase.setTextColor(getLevelThreeColor());
        policyTitle.setTextColor(getLevelThreeColor());
        // Expects the launching intent to carry extras with a "user_email" string.
        userEmail = getIntent().getExtras().getString("user_email");
    }

    /**
     * Only the first failing check sets an error or shows a dialog, so one problem is reported per
     * tap; the request is sent only when every branch is passed.
     */
    private void attemptReset() {
        if (!SdkUtils.isValidEmail(email.getText().toString())) {
            email.setError(getString(R.string.COMMON_ERROR_MSG_INVALID_EMAIL));
        } else if (password.getText().toString().isEmpty()) {
            password.setError(getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_NEW_PASSWORD));
        } else if (confirmPassword.getText().toString().isEmpty()) {
            confirmPassword.setError(getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_CONFIRM_PASSWORD));
        } else if (securityQuestion.getText().toString().isEmpty()) {
            securityQuestion.setError(getString(R.string.PROFILE_SECURITY_QUESTION_REQUIRED));
        } else if (securityAnswer.getText().toString().isEmpty()) {
            securityAnswer.setError(getString(R.string.PROFILE_SECURITY_ANSWER_REQUIRED));
        } else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            DialogUtils.showErrorDialog(this, getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_PASSWORD_MISMATCH));
        } else if (password.getError() != null) {
            // Setting the current error again shows its message on the field once more.
            password.setError(password.getError());
        } else if (!password.getText().toString().isEmpty() && !validatePassword()) {
            // validatePassword has already shown the hints for the failing rules, so nothing is
            // sent and nothing more is shown.
            Log.d("TAG", "do nothing just return ");
        } else {
            sendResetRequest();
        }
    }

    /**
     * Asks for the policy of userEmail, so userEmail must already be read from the intent; the
     * result comes back through onResponse.
     */
    public void fetchPasswordPolicy() {
        GetAccountPasswordPolicy policy = new GetAccountPasswordPolicy(userEmail);
        new GetAccountPasswordPolicyTask(PasswordResetActivity.this, PasswordResetActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, policy);
    }

    /**
     * Sends the four field values as entered; the checks in attemptReset are what keep empty or
     * mismatched values from getting here.
     */
    public void sendResetRequest() {
        ResetPassword resetPassword = new ResetPassword(email.getText().toString(), password.getText().toString(), securityQuestion.getText().toString(), securityAnswer.getText().toString());
        new ResetPasswordTask(PasswordResetActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resetPassword);
    }

    /**
     * Each enabled rule updates its own hint and any failure clears valid. With minimum 10 and a
     * special character required, "Password1" shows the length and special-character hints and
     * returns false; hints of disabled rules keep their previous state.
     */
    public boolean validatePassword() {
        // Policy not loaded yet: nothing to check locally
        if (policy == null) {
            return true;
        }
        boolean valid = true;

        if (password.length() < policy.getMinimumLength()) {
            findViewById(R.id.hint_password_length).setVisibility(View.VISIBLE);
            valid = false;
        } else {
            findViewById(R.id.hint_password_length).setVisibility(View.GONE);
        }

        if (policy.isNumberIncluded()) {
            if (password.getText().toString().matches(".*[0-9].*")) {
                findViewById(R.id.hint_digit).setVisibility(View.GONE);

            } else {
                findViewById(R.id.hint_digit).setVisibility(View.VISIBLE);
                valid = false;

            }
        }

        if (policy.isUpperCaseIncluded()) {
            if (password.getText().toString().matches(".*[A-Z].*")) {
                findViewById(R.id.hint_uppercase).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_uppercase).setVisibility(View.VISIBLE);
                valid = false;
            }
        }

        if (policy.isSpecialCharacterIncluded()) {
            // Quoting makes every listed character literal inside the brackets, so "-", "]" and
            // "^" match as themselves.
            String quote = Pattern.quote("!@#$%^&*()_+*%/-':;|=,[]{}?<>.\"");
            String pattern = ".*[" + quote + "].*";
            if (password.getText().toString().matches(pattern)) {
                findViewById(R.id.hint_special_char).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_special_char).setVisibility(View.VISIBLE);
                valid = false;
            }
        }
        policyTitle.setVisibility(valid ? View.GONE : View.VISIBLE);

        return valid;
    }

    /**
     * A null response shows the generic error and a response with a message shows that message;
     * otherwise the tokens are saved, the entered fields are cleared and the screen closes. The
     * read-only email field is left as it is.
     */
    public void handleResetPasswordResponse(AuthenticationResponse response) {
        if (response == null) {
            DialogUtils.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        if (response.getMessage() != null) {
            DialogUtils.showErrorDialog(this, response.getMessage());
            return;
        }
        saveAuthTokens(response);

        password.setText("");
        confirmPassword.setText("");
        securityQuestion.setText("");
        securityAnswer.setText("");
        showToast(getString(R.string.RESET_PASSWORD_PAGE_SUCCESS_MSG));
        finish();
    }

    @Override
    public void onResponse(GetAccountPasswordPolicyResponse response) {
        if (response == null) {
            DialogUtils.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        if (response.getMessage() != null) {
            DialogUtils.showErrorDialog(this, response.getMessage());
            return;
        }
        // Storing the response enables validation and the focus hints.
        policy = response;
        // The hint text holds "$" as placeholder for the minimum length
        String EXPORTED_CERTIFICATE_PASSWORD_HINT_LENGTH = hintLengthValue.getText().toString().replace("$", String.valueOf(policy.getMinimumLength()));

        hintLengthValue.setText(EXPORTED_CERTIFICATE_PASSWORD_HINT_LENGTH);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-validates on every edit of the new password, so the hints follow the typing.
        validatePassword();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
