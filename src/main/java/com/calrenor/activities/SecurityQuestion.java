/*
 * Lets the user change their security question and answer, confirmed with their password. onCreate
 * reads the profile passed as profile_info before initViews, which prefills the question from it.
 * The save menu item checks password, question and answer in that order. submitSecurityQuestion
 * then refreshes the user token if it has expired and runs SecurityQuestionTask.
 * onSecurityQuestionSaved copies the new question into the profile, returns it to the caller with
 * result code 151 and finishes.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.material.textfield.TextInputLayout;
import com.sh80.R;
import com.calrenor.tasks.SecurityQuestionTask;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

public class SecurityQuestion extends BaseActivity {

    /**
     * False means the answer is masked; only togglePasswordVisibility changes it.
     */
    private boolean passwordVisible;
    private ProfileResponse profile;
    private ImageButton eyeIcon;
    private EditText passwordField;
    private EditText questionField;
    private EditText answerField;

    /**
     * Acts on the answer field, not the password field, switching it between a masked text type
     * and plain text and swapping the eye icon to match.
     */
    private void togglePasswordVisibility(View view) {
        if (passwordVisible) {
            passwordVisible = false;
            answerField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            eyeIcon.setBackgroundResource(R.drawable.ic_visibility);
        } else {
            passwordVisible = true;
            answerField.setInputType(InputType.TYPE_CLASS_TEXT);
            eyeIcon.setBackgroundResource(R.drawable.ic_visibility_off);
        }
        // Puts the cursor after the last character once the input type has changed; skipped when
        // the answer is empty.
        if (answerField.getText().length() > 0) {
            answerField.setSelection(answerField.getText().length());
        }
    }

    /**
     * Needs profile and its security section to be non-null. Only a non-null question is copied
     * into the field; otherwise the field keeps its layout text.
     */
    private void initViews() {
        passwordField = findViewById(R.id.password);
        questionField = findViewById(R.id.security_question);
        answerField = findViewById(R.id.security_answer);
        eyeIcon = findViewById(R.id.eye_icon);
        if (profile.getSecurity().getQuestion() != null) {
            questionField.setText(profile.getSecurity().getQuestion());
        }
        eyeIcon.setOnClickListener(view -> {
            togglePasswordVisibility(view);
        });
        answerField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // The eye icon is shown only while the answer has text, so there is nothing to toggle
            // on an empty field.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    eyeIcon.setVisibility(View.VISIBLE);
                } else {
                    eyeIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses the user token expiry (expires_in) and the refresh_token grant; if the login fails,
     * handleUnauthorized runs and nothing is saved. The SDK SecurityQuestion class is fully
     * qualified because this activity has the same simple name.
     */
    public void submitSecurityQuestion() {
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    com.calrenor.sdk.apis.v3.account.SecurityQuestion security = new com.calrenor.sdk.apis.v3.account.SecurityQuestion(questionField.getText().toString(), answerField.getText().toString(), passwordField.getText().toString());
                    // Runs on the shared thread pool instead of AsyncTask's serial executor, so it
                    // does not queue behind other tasks.
                    new SecurityQuestionTask(SecurityQuestion.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, security);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            com.calrenor.sdk.apis.v3.account.SecurityQuestion security = new com.calrenor.sdk.apis.v3.account.SecurityQuestion(questionField.getText().toString(), answerField.getText().toString(), passwordField.getText().toString());
            new SecurityQuestionTask(SecurityQuestion.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, security);
        }
    }

    /**
     * Only the question is written into the profile; the answer and password are not kept in it.
     */
    public void onSecurityQuestionSaved() {
        showToastText(getString(R.string.PROFILE_SECURITY_QUESTION_UPDATED));
        profile.getSecurity().setQuestion(questionField.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("profile_info", profile);
        setResult(151, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_question);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setupToolbar(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_SECURITY_QUESTION).toUpperCase(), true, true);
        // Cast from the serializable extra; initViews dereferences it, so the launching intent
        // must supply profile_info.
        profile = (ProfileResponse) getIntent().getSerializableExtra("profile_info");
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delegate_signing menu is reused for its save item, which triggers the checks below.
        getMenuInflater().inflate(R.menu.delegate_signing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.save:
                // Each failed check sets its error on the matching TextInputLayout and returns
                // without submitting, so only the first missing field is flagged per tap.
                if (passwordField.getText().toString().isEmpty()) {
                    TextInputLayout layoutPassword = findViewById(R.id.layout_password);
                    layoutPassword.setError(getString(R.string.LOGIN_PAGE_ERROR_INVALID_PASSWORD));
                    return super.onOptionsItemSelected(item);
                }
                if (questionField.getText().toString().isEmpty()) {
                    TextInputLayout layoutQuestion = findViewById(R.id.layout_security_question);
                    layoutQuestion.setError(getString(R.string.PROFILE_SECURITY_QUESTION_REQUIRED));
                    return super.onOptionsItemSelected(item);
                }
                if (answerField.getText().toString().isEmpty()) {
                    TextInputLayout layoutAnswer = findViewById(R.id.layout_security_answer);
                    layoutAnswer.setError(getString(R.string.PROFILE_SECURITY_ANSWER_REQUIRED));
                    return super.onOptionsItemSelected(item);
                }
                // Reached only when all three fields are non-empty; the result still comes from
                // super after the break.
                submitSecurityQuestion();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.save);
        tintMenuItem(item);
        return super.onPrepareOptionsMenu(menu);
    }

}
