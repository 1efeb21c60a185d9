/*
 * Runs the screen where a signed-in user changes their password: the old, new and confirm fields
 * are filled in, then the save menu item submits a change request. The account password policy is
 * fetched when the screen is created, and once it arrives, every edit to the new password and
 * every focus gain re-checks it against the policy, showing a hint per unmet rule. Both the policy
 * fetch and the change request first check the stored token expiry and run a token refresh first
 * when it has expired. A successful change stores the returned tokens, clears the fields and
 * closes the screen.
 */
package com.calrenor.activities;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.ChangePassword;
import com.calrenor.sdk.apis.v3.account.GetAccountPasswordPolicy;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;
import com.calrenor.sdk.asynctasks.v4.GetAccountPasswordPolicyTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.ChangePasswordTask;

import java.util.regex.Pattern;

public class PasswordChanger extends BaseActivity implements TextWatcher, GetAccountPasswordPolicyTask.OnPasswordPolicy {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    /**
     * Stays null until a policy response without an error message arrives; while null, validation
     * passes and the focus handler does nothing.
     */
    private GetAccountPasswordPolicyResponse passwordPolicy;
    /**
     * Its text is a template that holds "$" until the policy arrives and the minimum length is put
     * in its place.
     */
    private TextView hintLengthValue;
    private TextView policyTitle;

    /**
     * Builds "label: note" and bolds only the label by spanning from 0 to the label's length, so
     * the ": " and the note stay plain; a 4-character label bolds characters 0 to 3.
     */
    private void showPasswordNote() {
        String noteTxt = String.format("%s: %s", getString(com.sh80.R.string.COMMON_NOTE), getString(R.string.SETTINGS_CHANGE_PASSWORD_NOTE));
        TextView textView = findViewById(R.id.noteTextView);
        textView.setText(noteTxt, TextView.BufferType.SPANNABLE);
        // Reading the text back as a Spannable works only because it was set with
        // BufferType.SPANNABLE just above.
        Spannable s = (Spannable) textView.getText();
        int start = 0;
        int end = getString(R.string.COMMON_NOTE).length();
        s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Gaining focus re-runs validation so the hints for unmet rules reappear; losing focus hides
     * every hint and the title, even if rules are still unmet.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (passwordPolicy != null) {
            if (hasFocus) {
                validatePassword();
            } else {
                findViewById(R.id.hint_password_length).setVisibility(View.GONE);
                findViewById(R.id.hint_digit).setVisibility(View.GONE);
                findViewById(R.id.hint_uppercase).setVisibility(View.GONE);
                findViewById(R.id.hint_special_char).setVisibility(View.GONE);
                policyTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the old and new passwords as a background task. An expired token triggers a refresh
     * first, and the request is built inside onSuccess so the task runs only with fresh tokens; a
     * failed refresh goes to handleUnauthorized and sends nothing.
     */
    public void changePassword() {
        long expiryTime = AppSettings2.getLong("expires_in", 0L);
        if (!SdkUtils.isExpired(expiryTime)) {
            ChangePassword changePassword = new ChangePassword(oldPassword.getText().toString(), newPassword.getText().toString());
            new ChangePasswordTask(PasswordChanger.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changePassword);
        } else {
            AuthenticationManager.getInstance().initLogin(PasswordChanger.this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    ChangePassword changePassword = new ChangePassword(oldPassword.getText().toString(), newPassword.getText().toString());
                    new ChangePasswordTask(PasswordChanger.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changePassword);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleUnauthorized(authenticationResponse);
                }
            });
        }
    }

    /**
     * Each enabled rule sets its own hint's visibility, and any failing rule clears valid, so all
     * hints are updated in one pass. With minimum 8 and digit and uppercase required, "abc1" shows
     * the length and uppercase hints, hides the digit hint and returns false. Hints of disabled
     * rules are left as they were.
     */
    public boolean validatePassword() {
        // Policy not loaded yet: nothing to check locally
        if (passwordPolicy == null) {
            return true;
        }
        boolean valid = true;

        if (newPassword.length() < passwordPolicy.getMinimumLength()) {
            findViewById(R.id.hint_password_length).setVisibility(View.VISIBLE);
            valid = false;
        } else {
            findViewById(R.id.hint_password_length).setVisibility(View.GONE);
        }

        if (passwordPolicy.isNumberIncluded()) {
            if (newPassword.getText().toString().matches(".*[0-9].*")) {
                findViewById(R.id.hint_digit).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_digit).setVisibility(View.VISIBLE);
                valid = false;
            }
        }

        if (passwordPolicy.isUpperCaseIncluded()) {
            if (newPassword.getText().toString().matches(".*[A-Z].*")) {
                findViewById(R.id.hint_uppercase).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_uppercase).setVisibility(View.VISIBLE);
                valid = false;
            }
        }

        if (passwordPolicy.isSpecialCharacterIncluded()) {
            // Quoting makes every listed character literal inside the brackets, so characters such
            // as "-", "]" and "^" are matched as themselves rather than read as class syntax.
            String quote = Pattern.quote("!@#$%^&*()_+*%/-':;|=,[]{}?<>.\"");
            String pattern = ".*[" + quote + "].*";
            if (newPassword.getText().toString().matches(pattern)) {
                findViewById(R.id.hint_special_char).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_special_char).setVisibility(View.VISIBLE);
                valid = false;
            }

        }
        // The shared policy title shows whenever at least one rule fails.
        policyTitle.setVisibility(valid ? View.GONE : View.VISIBLE);
        return valid;
    }

    public void fetchPasswordPolicy() {
        long expiryTime = AppSettings2.getLong("expires_in", 0L);
        if (!SdkUtils.isExpired(expiryTime)) {
            GetAccountPasswordPolicy policy = new GetAccountPasswordPolicy(SessionPreferences.getUserName());
            new GetAccountPasswordPolicyTask(PasswordChanger.this, PasswordChanger.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, policy);
        } else {
            AuthenticationManager.getInstance().initLogin(PasswordChanger.this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    GetAccountPasswordPolicy policy = new GetAccountPasswordPolicy(SessionPreferences.getUserName());
                    new GetAccountPasswordPolicyTask(PasswordChanger.this, PasswordChanger.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, policy);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleUnauthorized(authenticationResponse);
                }
            });
        }
    }

    /**
     * A null response shows the generic error, and a response carrying a message is treated as a
     * failure and shows that message; only a response with neither saves tokens, clears all three
     * fields, shows the success toast and closes the screen.
     */
    public void onPasswordChanged(AuthenticationResponse response) {
        if (response == null) {
            DialogUtils.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        if (response.getMessage() != null) {
            DialogUtils.showErrorDialog(this, response.getMessage());
            return;
        }
        // The tokens from this response are stored, so calls made after this one use them.
        saveAuthTokens(response);

        oldPassword.setText("");
        newPassword.setText("");
        confirmPassword.setText("");
        showToast(getString(com.sh80.R.string.PROFILE_CHANGE_PASSWORD_PAGE_SUCCESS_MSG));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sh80.R.layout.change_password);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupToolbar(getString(com.sh80.R.string.PROFILE_CHANGE_PASSWORD_PAGE_TITLE).toUpperCase(), true, true);
        // The fetch runs in the background; the fields it relies on in onResponse are assigned on
        // the lines below during this same onCreate call.
        fetchPasswordPolicy();

        oldPassword = findViewById(com.sh80.R.id.old_password);
        newPassword = findViewById(com.sh80.R.id.new_password);
        confirmPassword = findViewById(com.sh80.R.id.confirm_new_password);
        hintLengthValue = findViewById(com.sh80.R.id.hint_password_length_value);
        TextView digit = findViewById(com.sh80.R.id.tv_include_one_char);
        TextView upperCase = findViewById(com.sh80.R.id.tv_upper_case);
        TextView specialCharacter = findViewById(com.sh80.R.id.tv_special_character);
        policyTitle = findViewById(com.sh80.R.id.tv_password_policy_title);
        hintLengthValue.setTextColor(DocumentManager.getLevelThreeColor());
        digit.setTextColor(DocumentManager.getLevelThreeColor());
        specialCharacter.setTextColor(DocumentManager.getLevelThreeColor());
        upperCase.setTextColor(DocumentManager.getLevelThreeColor());
        policyTitle.setTextColor(DocumentManager.getLevelThreeColor());
        // Registers the activity itself as the watcher, so each edit calls onTextChanged and
        // re-validates.
        newPassword.addTextChangedListener(this);
        newPassword.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChanged(v, hasFocus));

        showPasswordNote();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(com.sh80.R.menu.delegate_signing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks run in order and the first one that fails stops the save: empty old, new or
        // confirm field, mismatch, an error already on the new field, then the policy rules. Every
        // path still returns the superclass result.
        switch (item.getItemId()) {
            case com.sh80.R.id.save:
                if (oldPassword.getText().toString().isEmpty()) {
                    oldPassword.setError(getString(com.sh80.R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_OLD_PASSWORD));
                    return super.onOptionsItemSelected(item);
                } else if (newPassword.getText().toString().isEmpty()) {
                    newPassword.setError(getString(com.sh80.R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_NEW_PASSWORD));
                    return super.onOptionsItemSelected(item);
                } else if (confirmPassword.getText().toString().isEmpty()) {
                    confirmPassword.setError(getString(com.sh80.R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_CONFIRM_PASSWORD));
                    return super.onOptionsItemSelected(item);
                } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                    DialogUtils.showErrorDialog(this, getString(com.sh80.R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_PASSWORD_MISMATCH));
                    return super.onOptionsItemSelected(item);
                } else if (newPassword.getError() != null) {
                    // Setting the current error again shows its message on the field once more.
                    newPassword.setError(newPassword.getError());
                    return super.onOptionsItemSelected(item);
                } else if (!newPassword.getText().toString().isEmpty() && !validatePassword()) {
                    return super.onOptionsItemSelected(item);
                }

                // Reached only when every check above passed; after it the switch ends and the
                // superclass result is returned.
                changePassword();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItem(menu.findItem(com.sh80.R.id.save));
        return super.onPrepareOptionsMenu(menu);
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
        // Storing the response turns on validation and lets the focus handler show and hide hints.
        passwordPolicy = response;
        // The hint text holds "$" as placeholder for the minimum length
        String EXPORTED_CERTIFICATE_PASSWORD_HINT_LENGTH = hintLengthValue.getText().toString().replace("$", String.valueOf(passwordPolicy.getMinimumLength()));

        hintLengthValue.setText(EXPORTED_CERTIFICATE_PASSWORD_HINT_LENGTH);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validates on every edit of the new password, so hints follow the typing.
        validatePassword();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
