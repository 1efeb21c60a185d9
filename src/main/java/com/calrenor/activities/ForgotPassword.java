package com.calrenor.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sh80.R;
import com.calrenor.tasks.ForgotPasswordTask;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.registration.ForgotPasswordRequest;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

/**
 * @description Class to display the Forgot Password screen for CalreNor.
 */
public class ForgotPassword extends BaseActivity {
    private EditText emailField;
    private Button sendButton;

    /**
     * @param view {@link View}
     * @description This method first validates the email input field and if it is valid then it hides the
     * keyboard and sends the reset password request or shows an error on the email text field.
     */
    private void onSendClick(View view) {
        if (SdkUtils.isValidEmail(emailField.getText().toString())) {
            SdkUtils.hideKeyboard(this);
            requestPasswordReset();
        } else {
            emailField.setError(getString(R.string.COMMON_ERROR_MSG_INVALID_EMAIL));
        }
    }

    /**
     * @description Once the user clicks on Send button, this method is used to authenticate the user through
     * client credentials if token is expired and initiating the {@link ForgotPasswordTask}.
     */
    public void requestPasswordReset() {
        // A missing "client_credential_expires_in" defaults to 0. If the token is expired, a fresh
        // client_credentials login runs first and the task starts only in onSuccess. Otherwise the
        // task runs at once.
        if (SdkUtils.isExpired(AppSettings2.getLong("client_credential_expires_in", 0L))) {
            //call for auth with client credential
            AuthenticationManager.getInstance().initLogin(this, "client_credentials");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // The email is read when the callback fires, so text edited during
                    // authentication is what gets sent.
                    ForgotPasswordRequest request = new ForgotPasswordRequest(emailField.getText().toString());
                    ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(ForgotPassword.this);
                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it on
                    // AsyncTask's default serial executor.
                    forgotPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(AuthenticationResponse errorResponse) {
                    handleUnauthorized(errorResponse);
                }
            });
        } else {
            ForgotPasswordRequest request = new ForgotPasswordRequest(emailField.getText().toString());
            ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(this);
            forgotPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * @param response {@link Response}
     * @description This method updates the note message on the success of {@link ForgotPasswordRequest} or show error
     * message if any.
     */
    public void handleResetResponse(Response response) {
        // A null response shows the generic error, status 200 is success, and any other status
        // shows the server's message.
        if (response == null) {
            DialogUtils.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
        } else if (response.getStatusCode() == 200) {
            TextView note = findViewById(R.id.note);
            // Every "$" in the success note is replaced with the entered email.
            note.setText(getString(R.string.FORGOT_PASSWORD_SUCCESS_NOTE).replace("$", emailField.getText().toString()));
            // The toast shows only on a resend. The first success switches the button to the
            // resend text, so it only updates the note.
            if (sendButton.getText().equals(getString(R.string.FORGOT_PASSWORD_PAGE_BUTTON_TEXT_RESEND_EMAIL)))
                Toast.makeText(this, getString(R.string.FORGOT_PASSWORD_PAGE_SUCCESS_MSG), Toast.LENGTH_SHORT).show();
            sendButton.setText(getString(R.string.FORGOT_PASSWORD_PAGE_BUTTON_TEXT_RESEND_EMAIL));
            // The field is hidden after success, so a resend uses the same address.
            emailField.setVisibility(View.GONE);
        } else {
            DialogUtils.showErrorDialog(this, response.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupToolbar(getString(R.string.FORGOT_PASSWORD_PAGE_TITLE).toUpperCase(), true, true);

        // The caller must pass a non-null "key_user_email_at_login" extra; toString() is called on
        // it directly.
        String email = getIntent().getExtras().get("key_user_email_at_login").toString();

        emailField = findViewById(R.id.email);
        sendButton = findViewById(R.id.send_email);

        sendButton.setBackgroundColor(getDarkColor());
        sendButton.setTextColor(getLevelFiveColor());
        sendButton.setOnClickListener(this::onSendClick);
        emailField.append(email);
    }
}
