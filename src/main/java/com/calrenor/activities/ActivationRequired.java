/*
 * Shown after a successful registration, using the RegistrationResponse from the
 * "registration_response" extra to display the user name and service plan. The button and the text
 * link both call resendActivationEmail. That method authenticates with client credentials if their
 * stored expiry has passed, then runs ReactivationTask for the registered email.
 * handleResendResponse reports success with a toast. Back navigation opens Home, while the
 * toolbar's home item opens Login.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sh80.R;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.registration.Reactivation;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.ReactivationTask;

public class ActivationRequired extends BaseActivity {
    private RegistrationResponse registrationResponse;

    private void onResendClick(View view) {
        resendActivationEmail();
    }

    private void onResendLinkClick(View view) {
        resendActivationEmail();
    }

    /**
     * The email comes from the response received in onCreate, so this depends on that extra having
     * been present. On authentication failure the response goes to handleUnauthorized and no
     * resend happens.
     */
    public void resendActivationEmail() {
        if (SdkUtils.isExpired(AppSettings2.getLong(
                "client_credential_expires_in", 0L))) {

            AuthenticationManager.getInstance().initLogin(
                    ActivationRequired.this,
                    "client_credentials");
            AuthenticationManager.getInstance().authenticate(
                    new AuthenticationManager.AuthenticationCallback() {

                        @Override
                        public void onSuccess(
                                AuthenticationResponse response) {
                            Reactivation r = new Reactivation(
                                    registrationResponse.getUserEmail());
                            new ReactivationTask(ActivationRequired.this).execute(r);
                        }

                        @Override
                        public void onFailure(
                                AuthenticationResponse response) {
                            handleUnauthorized(response);
                        }
                    });
        } else {
            Reactivation r = new Reactivation(
                    registrationResponse.getUserEmail());
            new ReactivationTask(ActivationRequired.this).execute(r);
        }
    }

    /**
     * Only status 200 produces feedback; a null response or any other status is ignored.
     */
    public void handleResendResponse(Response response) {
        if (response != null) {
            if (response.getStatusCode() == 200) {

                Toast.makeText(ActivationRequired.this,
                        getString(R.string.ACTIVATION_PAGE_RESEND_EMAIL_SUCCESS_MSG),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back always leads to Home, unlike the toolbar item below, which leads to Login.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(new Intent(ActivationRequired.this, Home.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_required);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        String title = getString(R.string.ACTIVATION_PAGE_TITLE).toUpperCase();
        setupToolbar(title, true, true);

        // AccountInvitation.handleRegistrationResponse sets this extra. The fields below read it
        // without a null check.
        registrationResponse = (RegistrationResponse) getIntent().getSerializableExtra("registration_response");
        TextView name = findViewById(R.id.user_name);
        name.setText(registrationResponse.getUserName());
        TextView plan = findViewById(R.id.service_plan);
        plan.setText(registrationResponse.getServicePlan());
        Button btn = findViewById(R.id.resend_email);
        btn.setBackgroundColor(getLevelOneColor());
        btn.setOnClickListener(view -> onResendClick(view));

        TextView resendLink = findViewById(R.id.resend_email_link);
        resendLink.setOnClickListener(view -> onResendLinkClick(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            startActivity(new Intent(ActivationRequired.this, Login.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
