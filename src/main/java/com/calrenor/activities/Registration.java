/*
 * Collects sign-up details, checks them and then either passes them to the invitation screen or
 * submits a registration. Pressing start trial checks the name, then the email, then the
 * privacy-policy box. If all pass, fetchInvitations looks up invitations for the email, renewing
 * the client-credentials token first when it has expired. onInvitationsLoaded registers directly
 * when the invitation list is empty, and otherwise forwards every field to AccountInvitation.
 * handleRegistrationResponse moves on to activation when the status is 201. Listeners keep the two
 * consent flags in step with their check boxes, and every request or intent reads them when it is
 * built.
 */
package com.calrenor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.tasks.InvitationTask;
import com.calrenor.tasks.RegisterTask;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.apis.v3.invitation.Invitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class Registration extends BaseActivity {

    /**
     * Returned by setupToolbar in onCreate and restyled by applyTheme on every resume.
     */
    private Toolbar toolbar;
    private Button startTrialButton;
    private EditText emailField;
    private EditText nationalIdField;
    private EditText nameField;
    private EditText mobileNumberField;
    private EditText jobTitleField;
    private EditText companyNameField;
    private CheckBox promotionEmailsCheckBox;
    private CheckBox privacyPolicyCheckBox;
    /**
     * Mirrors the privacy check box through onPrivacyPolicyChecked; start trial will not proceed
     * while it is false.
     */
    private boolean privacyPolicyAccepted;
    /**
     * Mirrors the promotion check box; it keeps its last value even when onResume hides the box.
     */
    private boolean promotionEmailsAccepted;

    /**
     * Reloads the stored branding into the inherited brandingResponse on every resume. It then
     * colours the toolbar, the start-trial button (level two background, level five text) and both
     * check-box tints.
     */
    private void applyTheme() {
        brandingResponse = SessionPreferences.loadBranding(this);
        styleToolbar(toolbar);
        startTrialButton.setBackgroundColor(getLevelTwoColor());
        startTrialButton.setTextColor(getLevelFiveColor());
        promotionEmailsCheckBox.setButtonTintList(ColorStateList.valueOf(getLevelTwoColor()));
        privacyPolicyCheckBox.setButtonTintList(ColorStateList.valueOf(getLevelTwoColor()));
    }

    /**
     * The leading space separates the label from the text it follows in onCreate, and it falls
     * inside the clickable span built there.
     */
    private String getPrivacyPolicyLabel() {
        return " " + getString(R.string.PRIVACY_POLICY_BUTTON_TITLE);
    }

    private String getTermsOfServiceLabel() {
        return " " + getString(R.string.TERMS_OF_SERVICE_BUTTON_TITLE);
    }

    /**
     * Ticking the box clears the error and turns touch-mode focus back off, undoing what
     * onStartTrialClicked set for an unticked box. Unticking only updates the flag.
     */
    private void onPrivacyPolicyChecked(CompoundButton buttonView, boolean isChecked) {
        privacyPolicyAccepted = isChecked;
        if (isChecked) {
            privacyPolicyCheckBox.setError(null);
            privacyPolicyCheckBox.setFocusableInTouchMode(false);
        }
    }

    private void onPromotionEmailsChecked(CompoundButton buttonView, boolean isChecked) {
        promotionEmailsAccepted = isChecked;
    }

    /**
     * Checks stop at the first failure, so only one error is shown per tap, and nothing is sent
     * until all three pass.
     */
    private void onStartTrialClicked(View view) {
        if (nameField.getText().toString().isEmpty()) {
            nameField.setError(getString(R.string.REGISTER_PAGE_PAGE_ERROR_INVALID_NAME));
            return;
        }
        // The trimmed text is written back into the field, so the email check and every later read
        // of emailField see the trimmed address.
        emailField.setText(emailField.getText().toString().trim());
        if (!SdkUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.COMMON_ERROR_MSG_INVALID_EMAIL));
            return;
        }
        if (!privacyPolicyAccepted) {
            privacyPolicyCheckBox.setError(getString(R.string.REGISTER_ERROR_AGREE_TERMS_SERVICES));
            // Focus in touch mode lets requestFocus succeed on a touch screen so the error is
            // shown on the box; onPrivacyPolicyChecked turns this off again once the box is
            // ticked.
            privacyPolicyCheckBox.setFocusableInTouchMode(true);
            privacyPolicyCheckBox.requestFocus();
            return;
        }
        fetchInvitations();
    }

    /**
     * The installation name from stored system settings replaces the app name only when it is
     * present and non-empty; either name fills the [APPLICATION_NAME] placeholder.
     */
    private void showSubtitle() {
        String appName = getString(R.string.app_name);
        SystemSettingsResponse systemSettings = SessionPreferences.loadSystemSettings(this);
        if (systemSettings != null && systemSettings.getInstallationName() != null && !systemSettings.getInstallationName().isEmpty()) {
            appName = systemSettings.getInstallationName();
        }
        String subtitle = getString(R.string.REGISTER_PAGE_SUB_TITLE).replace("[APPLICATION_NAME]", appName);
        TextView introText = findViewById(R.id.tv_free_title);
        introText.setText(subtitle);
    }

    /**
     * The stored client-credential expiry, with 0 as its fallback, decides whether the
     * client_credentials grant is run again first. On that path the lookup starts only in
     * onSuccess, and a failed login goes to handleUnauthorized with no lookup. The email is read
     * when the request is built, which on the refresh path is after authentication finishes.
     */
    public void fetchInvitations() {
        if (SdkUtils.isExpired(AppSettings2.getLong("client_credential_expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(this, "client_credentials");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    Invitations invitations = new Invitations(emailField.getText().toString(), false);
                    // Runs on the shared thread pool rather than AsyncTask's default serial
                    // executor, so it does not wait behind other queued tasks.
                    new InvitationTask(Registration.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, invitations);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            Invitations invitations = new Invitations(emailField.getText().toString(), false);
            new InvitationTask(Registration.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, invitations);
        }
    }

    @SuppressWarnings("rawtypes")
    public void onInvitationsLoaded(final InvitationListResponse response) {
        // Only a non-null empty list counts as no invitations; a null list takes the invitation
        // branch below.
        if (response.getInvitationList() != null && response.getInvitationList().isEmpty()) {
            // in this case no invitation for the given email
            // submit the request to the server for registration
            submitRegistration();
        } else {
            // Every entered field and both consent flags travel as extras, so the invitation
            // screen has all the sign-up data without reading this activity's views.
            Intent intent = new Intent(this, AccountInvitation.class);
            // The cast lets the list go through the Serializable overload of putExtra; it throws
            // at runtime if the response holds some other List type.
            intent.putExtra("invitation_list", (ArrayList) response.getInvitationList());
            intent.putExtra("invitation_from", "Registration");
            intent.putExtra("user_name", nameField.getText().toString());
            intent.putExtra("email", emailField.getText().toString());
            intent.putExtra("national_id", nationalIdField.getText().toString());
            intent.putExtra("mobile_number", mobileNumberField.getText().toString());
            intent.putExtra("job_title", jobTitleField.getText().toString());
            intent.putExtra("company_name", companyNameField.getText().toString());
            intent.putExtra("isPrivacyPolicyAccepted", privacyPolicyAccepted);
            intent.putExtra("isEmailPromotionsAccepted", promotionEmailsAccepted);
            startActivity(intent);
        }
    }

    public void handleRegistrationResponse(RegistrationResponse response) {
        // Only status 201 counts as success; any other code shows the response message in an error
        // dialog.
        if (response.getStatusCode() == 201) {
            // direct the user to the activation required page
            androidx.core.app.ActivityCompat.finishAffinity(this);
            Intent intent = new Intent(this, com.calrenor.activities.ActivationRequired.class);
            intent.putExtra("registration_response", response);
            startActivity(intent);
        } else {
            DialogUtils.showErrorDialog(this, response.getMessage());
        }
    }

    /**
     * Uses the same token check and grant as fetchInvitations. Email, name and both consent flags
     * go through the Register constructor, with null as its last argument, and the optional fields
     * go through setters, so blank fields are passed as empty strings.
     */
    public void submitRegistration() {
        if (SdkUtils.isExpired(AppSettings2.getLong("client_credential_expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(this, "client_credentials");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    Register register = new Register(emailField.getText().toString(), nameField.getText().toString(),
                            privacyPolicyAccepted, promotionEmailsAccepted, null);
                    register.setUserNID(nationalIdField.getText().toString());
                    register.setMobileNumber(mobileNumberField.getText().toString());
                    register.setJobTitle(jobTitleField.getText().toString());
                    register.setCompanyName(companyNameField.getText().toString());
                    // Unlike the invitation lookup, this uses execute, so it runs on AsyncTask's
                    // default serial executor.
                    new RegisterTask(Registration.this).execute(register);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            Register register = new Register(emailField.getText().toString(), nameField.getText().toString(),
                    privacyPolicyAccepted, promotionEmailsAccepted, null);
            register.setUserNID(nationalIdField.getText().toString());
            register.setMobileNumber(mobileNumberField.getText().toString());
            register.setJobTitle(jobTitleField.getText().toString());
            register.setCompanyName(companyNameField.getText().toString());
            new RegisterTask(Registration.this).execute(register);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Every view that applyTheme, the listeners and the request builders use is looked up
        // here; onResume runs after onCreate, so none of them is null when it is themed.
        toolbar = setupToolbar(getString(R.string.REGISTER_PAGE_TITLE).toUpperCase(), true, true);
        emailField = findViewById(R.id.email);
        nationalIdField = findViewById(R.id.et_nid);
        nameField = findViewById(R.id.name);
        mobileNumberField = findViewById(R.id.mobile_number);
        jobTitleField = findViewById(R.id.job_title);
        companyNameField = findViewById(R.id.company_name);
        promotionEmailsCheckBox = findViewById(R.id.cb_accept_promotion_emails);
        privacyPolicyCheckBox = findViewById(R.id.cb_accept_privacy_policy);

        // Builds note + terms label + space + "and" text + privacy label as one string; the span
        // offsets below are computed from these pieces' lengths.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        String mobileAppsNote = getString(R.string.REGISTER_PAGE_TERMS_AND_CONDITIONS_NATIVE_APPS_NOTE);
        String mobileTosLabel = getTermsOfServiceLabel();
        String mobilePPLabel = getPrivacyPolicyLabel();
        spanBuilder.append(mobileAppsNote);
        spanBuilder.append(mobileTosLabel);
        spanBuilder.append(" ");
        spanBuilder.append(getString(R.string.COMMON_AND));
        spanBuilder.append(mobilePPLabel);

        ClickableSpan termsOfServiceClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both spans open TermsAndConditions with from_sign_up; only the privacy span also
                // sets key_open_privacy_policy.
                Intent intent = new Intent(Registration.this, TermsAndConditions.class);
                intent.putExtra("from_sign_up", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_blue));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Registration.this, TermsAndConditions.class);
                intent.putExtra("from_sign_up", true);
                intent.putExtra("key_open_privacy_policy", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_blue));
                ds.setUnderlineText(false);
            }
        };

        // The start works out to the note's length, so the span covers the terms label with its
        // leading space; a 40-character note and a 17-character label give the range [40, 57).
        spanBuilder.setSpan(
                termsOfServiceClick,
                mobileAppsNote.length() + mobileTosLabel.length() - mobileTosLabel.length(),
                mobileAppsNote.length() + mobileTosLabel.length(),
                0
        );

        // The privacy label is appended last, so its span is the final label-length characters of
        // the string, again including the leading space.
        spanBuilder.setSpan(
                privacyPolicyClick,
                spanBuilder.length() - mobilePPLabel.length(),
                spanBuilder.length(),
                0
        );

        // LinkMovementMethod passes taps on the text on to the ClickableSpans; without it the
        // links would not respond.
        privacyPolicyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyCheckBox.setText(spanBuilder, TextView.BufferType.SPANNABLE);
        privacyPolicyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onPrivacyPolicyChecked(buttonView, isChecked);
        });
        promotionEmailsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onPromotionEmailsChecked(buttonView, isChecked);
        });
        startTrialButton = findViewById(R.id.start_trial);
        startTrialButton.setOnClickListener(view -> {
            onStartTrialClicked(view);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared general menu and removes the items that do not apply here; about and
        // settings remain and are tinted in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.general_menu, menu);
        menu.removeItem(R.id.search);
        menu.removeItem(R.id.delete);
        menu.removeItem(R.id.logout);
        menu.removeItem(R.id.contact_us);
        menu.removeItem(R.id.bulk_sign);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home/up button just closes this screen.
            case android.R.id.home:
                finish();
                return true;

            // About opens with is_from_login set; settings opens AppSettings with no extras.
            case R.id.about:
                Intent intent = new Intent(this, About.class);
                intent.putExtra("is_from_login", true);
                startActivity(intent);
                return true;

            case R.id.settings:
                Intent i = new Intent(this, AppSettings.class);
                startActivity(i);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.about);
        tintMenuItem(item);
        item = menu.findItem(R.id.settings);
        tintMenuItem(item);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
        showSubtitle();
        SystemSettingsResponse systemSettings = SessionPreferences.loadSystemSettings(this);
        // The promotion box is shown only when stored settings exist and allow marketing emails;
        // missing settings hide it.
        if (systemSettings != null && systemSettings.isAllowMarketingEmails()) {
            promotionEmailsCheckBox.setVisibility(View.VISIBLE);
        } else {
            promotionEmailsCheckBox.setVisibility(View.GONE);
        }
    }

}
