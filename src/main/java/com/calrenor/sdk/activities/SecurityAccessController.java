/*
 * Edits one workflow recipient's security access and sends it to the server: password or SMS
 * one-time-code authentication, an access duration by date range or by day count, SMS signing, and
 * an apply-to-all flag. onCreate reads the recipient, workflow details and lock flag from the
 * intent, binds views and listeners, fills the form from the recipient's saved settings, and then
 * tints it. Switch and radio handlers keep the sections' visibility in step, and one SMS section
 * and mobile number field serve both SMS authentication and signing. The finish menu item
 * validates the inputs, and buildAndSubmitRequest turns the form into an
 * UpdateWorkflowSecurityAccessRequest. The account password policy is fetched during binding and
 * drives validatePassword's live rule checks; both network calls refresh the token first when
 * expires_in has passed.
 */
package com.calrenor.sdk.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountPasswordPolicy;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowSecurityAccess;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowSecurityAccessRequest;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowSecurityAccessResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowSecurityAccessTask;
import com.calrenor.sdk.asynctasks.v4.GetAccountPasswordPolicyTask;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.dialogs.DateFieldDialog;
import com.calrenor.sdk.util.DateConverter;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.regex.Pattern;

/**
 * Activity screen for one recipient. It reads its inputs from the intent extras "user",
 * "workflow_details", "is_workflow_locked" and "recipient_count". It implements OnPasswordPolicy
 * so that GetAccountPasswordPolicyTask can deliver the policy to onResponse.
 */
public class SecurityAccessController extends AuthenticatedActivity implements TextWatcher, GetAccountPasswordPolicyTask.OnPasswordPolicy {
    private RadioGroup authTypeGroup, durationTypeGroup;
    private RadioButton passwordRadio, smsOtpRadio, byDateRadio, byDaysRadio;
    private EditText startDateInput, endDateInput, totalDaysInput, passwordInput, mobileNumberInput;
    /**
     * Recipient being edited, deserialized from the "user" extra in onCreate. onBindViews,
     * populateFromWorkflow and the submit path all dereference it, so it must be set before
     * onBindViews runs.
     */
    private GetWorkflowDetailsResponse.Users recipient;
    private RelativeLayout smsSection, smsRadioSection;
    private Switch authSwitch, durationSwitch, applyToAllSwitch, signingSwitch;
    /**
     * Stays null until onResponse stores a successful policy response. While it is null,
     * validatePassword returns false.
     */
    private GetAccountPasswordPolicyResponse passwordPolicy;
    private TextView lengthRuleHint, numberRuleHint, uppercaseRuleHint, specialRuleHint, passwordWarning, recipientName;
    /**
     * Workflow from the "workflow_details" extra. Its workflow type decides whether the
     * apply-to-all and SMS options are shown.
     */
    private GetWorkflowDetailsResponse workflowDetails;
    private View smsSectionDivider;
    /**
     * When true, onCreateOptionsMenu hides the finish item, so the form cannot be submitted.
     */
    private boolean isWorkflowLocked = false;

    /**
     * Copies the recipient's saved settings into the form. It runs after onBindListeners, so each
     * setChecked call here also runs the matching toggle or radio handler. The sections are read
     * in a fixed order: name, authentication flag, signing, password or SMS OTP, then access
     * duration. Where two sections write the same view, the later write wins.
     */
    public void populateFromWorkflow() {
        // A null recipient leaves the form exactly as the layout defines it.
        if (recipient != null) {
            // Display name priority is the user name, then the group name, then getPlaceholder().
            if (recipient.getUserName() != null) {
                recipientName.setText(recipient.getUserName());
            } else if (recipient.getGroupName() != null) {
                recipientName.setText(recipient.getGroupName());
            } else {
                recipientName.setText(recipient.getPlaceholder());
            }
            if (recipient.getAuthentications() != null) {
                if (recipient.getAuthentications().getAuthentication() != null) {
                    if (recipient.getAuthentications().getAuthentication().isEnabled()) {
                        durationSwitch.setChecked(true);
                        findViewById(ResourceIds.accessDurationLayout).setVisibility(View.VISIBLE);
                    } else {
                        durationSwitch.setChecked(false);
                        findViewById(ResourceIds.accessDurationLayout).setVisibility(View.GONE);
                    }
                }
                if(recipient.getAuthentications().getAuthenticationSigning() != null
                        && recipient.getAuthentications().getAuthenticationSigning().isEnabled()) {
                    // The SMS section and mobile number field are shared with SMS authentication,
                    // so enabled signing fills them from the signing SMS settings.
                    smsSection.setVisibility(View.VISIBLE);
                    signingSwitch.setChecked(true);
                    mobileNumberInput.setText(recipient.getAuthentications().getAuthenticationSigning().getSmsOtp().getMobileNumber());
                    // Moves the cursor to the end of the text that was just set. The same pattern
                    // is used for the other prefilled inputs.
                    mobileNumberInput.setSelection(mobileNumberInput.getText().length());
                }
                // Password takes priority over SMS OTP. When both flags are enabled, only the
                // password radio is checked.
                if (recipient.getAuthentications().getAuthentication() != null
                        && recipient.getAuthentications().getAuthentication().getPassword().isEnabled()) {
                    authSwitch.setChecked(true);
                    passwordRadio.setChecked(true);
                    // The actual password is not shown. This fixed marker text appears instead.
                    // buildAndSubmitRequest leaves out the password object while the field still
                    // holds it, and validatePassword accepts it as valid.
                    passwordInput.setText("@ALLAH");
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordInput.setVisibility(View.VISIBLE);
                    // The SMS section stays visible when signing is on, because signing still
                    // needs the mobile number.
                    if(!signingSwitch.isChecked()) {
                        smsSection.setVisibility(View.GONE);
                    }
                    findViewById(ResourceIds.authenticationLayout).setVisibility(View.VISIBLE);
                } else if (recipient.getAuthentications().getAuthentication() != null
                        && recipient.getAuthentications().getAuthentication().getSmsOtp().isEnabled()) {
                    authSwitch.setChecked(true);
                    smsOtpRadio.setChecked(true);
                    // If signing already filled the mobile number field, this number overwrites
                    // it, since both settings share one field.
                    mobileNumberInput.setText(recipient.getAuthentications().getAuthentication().getSmsOtp().getMobileNumber());
                    mobileNumberInput.setSelection(mobileNumberInput.getText().length());
                    passwordInput.setVisibility(View.GONE);
                    smsSection.setVisibility(View.VISIBLE);
                    findViewById(ResourceIds.authenticationLayout).setVisibility(View.VISIBLE);
                } else {
                    authSwitch.setChecked(false);
                    findViewById(ResourceIds.authenticationLayout).setVisibility(View.GONE);
                }
                if (recipient.getAuthentications().getAccessDuration() != null) {
                    if (recipient.getAuthentications().getAccessDuration().isEnabled()) {
                        durationSwitch.setChecked(true);
                        findViewById(ResourceIds.accessDurationLayout).setVisibility(View.VISIBLE);
                        // By-date is checked before by-days. If neither is enabled, the duration
                        // switch is turned off and its layout is hidden.
                        if (recipient.getAuthentications().getAccessDuration().getDurationByDate().isEnabled()) {
                            byDateRadio.setChecked(true);
                            if (recipient.getAuthentications().getAccessDuration().getDurationByDate().getDuration().getStartDateTime() != null)
                                startDateInput.setText(DateConverter.toDisplayDateTime(recipient.getAuthentications().getAccessDuration().getDurationByDate().getDuration().getStartDateTime()));
                            if (recipient.getAuthentications().getAccessDuration().getDurationByDate().getDuration().getEndDateTime() != null)
                                endDateInput.setText(DateConverter.toDisplayDateTime(recipient.getAuthentications().getAccessDuration().getDurationByDate().getDuration().getEndDateTime()));
                            totalDaysInput.setVisibility(View.GONE);
                            findViewById(ResourceIds.byDateStartLayout).setVisibility(View.VISIBLE);
                            findViewById(ResourceIds.byDateEndLayout).setVisibility(View.VISIBLE);
                        } else if (recipient.getAuthentications().getAccessDuration().getDurationByDays().isEnabled()) {
                            byDaysRadio.setChecked(true);
                            totalDaysInput.setText(recipient.getAuthentications().getAccessDuration().getDurationByDays().getDuration().getTotalDays());
                            totalDaysInput.setSelection(totalDaysInput.getText().length());
                            findViewById(ResourceIds.byDateStartLayout).setVisibility(View.GONE);
                            findViewById(ResourceIds.byDateEndLayout).setVisibility(View.GONE);
                            totalDaysInput.setVisibility(View.VISIBLE);
                        } else {
                            durationSwitch.setChecked(false);
                            findViewById(ResourceIds.accessDurationLayout).setVisibility(View.GONE);
                        }
                    } else {
                        durationSwitch.setChecked(false);
                        findViewById(ResourceIds.accessDurationLayout).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Called when authentication is switched off or SMS OTP is chosen. If the recipient already
     * had a password, the marker text is kept and anything else is cleared. Otherwise the field is
     * always emptied. All four rule errors and the overall warning are then hidden.
     */
    public void resetPasswordFields() {
        if (recipient.getAuthentications().getAuthentication().getPassword().isEnabled()) {
            if (!passwordInput.getText().toString().equals("@ALLAH")) {
                passwordInput.setText("");
            }
        } else {
            passwordInput.setText("");
        }
        findViewById(ResourceIds.passwordLengthError).setVisibility(View.GONE);
        findViewById(ResourceIds.passwordNumberError).setVisibility(View.GONE);
        findViewById(ResourceIds.passwordUppercaseError).setVisibility(View.GONE);
        findViewById(ResourceIds.passwordSpecialCharError).setVisibility(View.GONE);
        passwordWarning.setVisibility(View.GONE);
    }


    /**
     * Opens a date-only DateFieldDialog that writes into editText. For the end date, the minimum
     * is the parsed start date and the maximum is cleared. For the start date, the maximum is the
     * parsed end date and the minimum is cleared. This keeps end on or after start.
     */
    public void showDatePicker(EditText editText, boolean endDate) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DateFieldDialog dateFieldDialog = new DateFieldDialog();
        dateFieldDialog.setDateField(editText);
        dateFieldDialog.setDateOnly(true);
        if (endDate) {
            if (startDateInput != null) {
                dateFieldDialog.setMinDate(DateConverter.parseDateTime(startDateInput.getText().toString()));
                dateFieldDialog.setMaxDate(null);
            }
        } else {
            if (endDateInput != null) {
                dateFieldDialog.setMaxDate(DateConverter.parseDateTime(endDateInput.getText().toString()));
                dateFieldDialog.setMinDate(null);
            }
        }
        // Any dialog already showing under the same tag is removed in this transaction, so
        // repeated taps leave one picker open.
        Fragment prev = getFragmentManager().findFragmentByTag(DateFieldDialog.class.getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets the back button dismiss the picker.
        ft.addToBackStack(null);
        dateFieldDialog.show(ft, DateFieldDialog.class.getCanonicalName());
    }


    /**
     * Sends the request for this package and the recipient's order. If the saved expires_in value
     * has passed, it first starts a refresh-token login. It then runs the task from onSuccess, or
     * passes the failure to handleUnauthorized. Otherwise the task runs at once.
     */
    public void submitSecurityAccess(UpdateWorkflowSecurityAccessRequest request) {
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(SecurityAccessController.this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // The package id comes from PackageCreator and the recipient is identified by
                    // getOrder(), in both branches.
                    UpdateWorkflowSecurityAccess updateWorkflowSecurityAccess =
                            new UpdateWorkflowSecurityAccess(PackageCreator.getInstance(SecurityAccessController.this)
                                    .getPackageId(), recipient.getOrder(), request);
                    new UpdateWorkflowSecurityAccessTask(SecurityAccessController.this)
                            .execute(updateWorkflowSecurityAccess);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    SecurityAccessController.this.handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            UpdateWorkflowSecurityAccess updateWorkflowSecurityAccess =
                    new UpdateWorkflowSecurityAccess(PackageCreator.getInstance(SecurityAccessController.this)
                            .getPackageId(), recipient.getOrder(), request);
            new UpdateWorkflowSecurityAccessTask(this).execute(updateWorkflowSecurityAccess);
        }
    }

    public void onSecurityAccessLoaded(GetWorkflowSecurityAccessResponse getWorkflowSecurityAccessResponse) {

    }

    /**
     * Shows the confirmation message, returns RESULT_OK to the caller and closes the screen.
     */
    public void onSecurityAccessUpdated(Response response) {
        showMessage(getString(StringIds.securityAccessUpdated));
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Builds the update request from the current state of the form. Sections whose switch is off
     * are sent with only their enabled flag. This method does no validation; onOptionsItemSelected
     * checks the inputs before calling it.
     */
    public void buildAndSubmitRequest() {
        // Authentication
        UpdateWorkflowSecurityAccessRequest.Authentication authentication =
                new UpdateWorkflowSecurityAccessRequest.Authentication();
        authentication.setEnabled(authSwitch.isChecked());

        // Password
        if (authSwitch.isChecked()) {
            // The comparison ignores case. A field still holding the marker text, in any casing,
            // sends no password object, so the saved password is not replaced.
            if (!passwordInput.getText().toString().equalsIgnoreCase("@ALLAH")) {
                UpdateWorkflowSecurityAccessRequest.Authentication.Password password =
                        new UpdateWorkflowSecurityAccessRequest.Authentication.Password();
                password.setEnabled(passwordRadio.isChecked());
                password.setUserPassword(passwordInput.getText().toString());
                authentication.setPassword(password);
            }
        }
        // Sms
        if (authSwitch.isChecked()) {
            UpdateWorkflowSecurityAccessRequest.Authentication.SmsOtp smsOtp =
                    new UpdateWorkflowSecurityAccessRequest.Authentication.SmsOtp();
            smsOtp.setEnabled(smsOtpRadio.isChecked());
            smsOtp.setMobileNumber(mobileNumberInput.getText().toString());
            authentication.setSmsOtp(smsOtp);
        }

        // Access Duration
        UpdateWorkflowSecurityAccessRequest.AccessDuration accessDuration =
                new UpdateWorkflowSecurityAccessRequest.AccessDuration();
        accessDuration.setEnabled(durationSwitch.isChecked());


        // By Date
        if (durationSwitch.isChecked()) {
            UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDate durationByDate =
                    new UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDate();
            durationByDate.setEnabled(byDateRadio.isChecked());

            UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDate.Duration duration =
                    new UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDate.Duration();
            duration.setStartDateTime(startDateInput.getText().toString());
            duration.setEndDateTime(endDateInput.getText().toString());

            durationByDate.setDuration(duration);
            accessDuration.setDurationByDate(durationByDate);
        }

        // By Days
        if (durationSwitch.isChecked()) {
            // A by-days block is sent only when by-days is selected. The day count is passed on as
            // the raw string from the field.
            if (byDaysRadio.isChecked()) {
                UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDays durationByDays =
                        new UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDays();
                durationByDays.setEnabled(byDaysRadio.isChecked());

                UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDays.Duration duration =
                        new UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDays.Duration();
                duration.setTotalDays(totalDaysInput.getText().toString());
                durationByDays.setDuration(duration);

                accessDuration.setDurationByDays(durationByDays);
            }
        }
        // Signing uses the same Authentication type as the main authentication. When signing is
        // on, it carries an SmsOtp with the trimmed mobile number; when off, it carries null.
        UpdateWorkflowSecurityAccessRequest.Authentication authenticationSigning =
                new UpdateWorkflowSecurityAccessRequest.Authentication();
        authenticationSigning.setEnabled(signingSwitch.isChecked());

        if (signingSwitch.isChecked()) {
            // Sms
            UpdateWorkflowSecurityAccessRequest.Authentication.SmsOtp smsOtp =
                    new UpdateWorkflowSecurityAccessRequest.Authentication.SmsOtp();
            smsOtp.setEnabled(true);
            smsOtp.setMobileNumber(mobileNumberInput.getText().toString().trim());
            authenticationSigning.setSmsOtp(smsOtp);
        } else {
            authenticationSigning.setSmsOtp(null);
        }


        // Request
        UpdateWorkflowSecurityAccessRequest updateWorkflowSecurityAccessRequest =
                new UpdateWorkflowSecurityAccessRequest();
        updateWorkflowSecurityAccessRequest.setAccessDuration(accessDuration);
        updateWorkflowSecurityAccessRequest.setAuthentication(authentication);
        updateWorkflowSecurityAccessRequest.setAuthenticationSigning(authenticationSigning);
        // Apply-to-all is sent from the switch state even when its section is hidden. In that case
        // the switch keeps whatever state the layout gives it.
        updateWorkflowSecurityAccessRequest.setApplyToAll(applyToAllSwitch.isChecked());
        submitSecurityAccess(updateWorkflowSecurityAccessRequest);
    }


    @Override
    public void applyThemeTints() {
        super.applyThemeTints();
        ((RadioButton) findViewById(ResourceIds.passwordRadio)).setButtonTintList(getButtonTintList());
        ((RadioButton) findViewById(ResourceIds.smsOtpRadio)).setButtonTintList(getButtonTintList());
        ((RadioButton) findViewById(ResourceIds.byDateRadio)).setButtonTintList(getButtonTintList());
        ((RadioButton) findViewById(ResourceIds.byDaysRadio)).setButtonTintList(getButtonTintList());
        lengthRuleHint.setTextColor(DocumentManager.getLevelThreeColor());
        numberRuleHint.setTextColor(DocumentManager.getLevelThreeColor());
        uppercaseRuleHint.setTextColor(DocumentManager.getLevelThreeColor());
        specialRuleHint.setTextColor(DocumentManager.getLevelThreeColor());
        passwordWarning.setTextColor(DocumentManager.getLevelThreeColor());
        DrawableCompat.setTintList(authSwitch.getThumbDrawable(), buttonTintList);
        DrawableCompat.setTintList(durationSwitch.getThumbDrawable(), buttonTintList);
        DrawableCompat.setTintList(applyToAllSwitch.getThumbDrawable(), buttonTintList);
        DrawableCompat.setTintList(signingSwitch.getThumbDrawable(), buttonTintList);
    }

    @Override
    protected void onBindViews() {
        super.onBindViews();
        lengthRuleHint = findViewById(ResourceIds.lengthRuleHint);
        numberRuleHint = findViewById(ResourceIds.numberRuleHint);
        specialRuleHint = findViewById(ResourceIds.specialRuleHint);
        uppercaseRuleHint = findViewById(ResourceIds.uppercaseRuleHint);
        passwordWarning = findViewById(ResourceIds.passwordWarning);
        recipientName = findViewById(ResourceIds.recipientName);
        TextView currentTimeZone = findViewById(ResourceIds.currentTimeZone);
        authTypeGroup = findViewById(ResourceIds.authTypeGroup);
        durationTypeGroup = findViewById(ResourceIds.durationTypeGroup);
        smsOtpRadio = findViewById(ResourceIds.smsOtpRadio);
        passwordRadio = findViewById(ResourceIds.passwordRadio);
        byDaysRadio = findViewById(ResourceIds.byDaysRadio);
        byDateRadio = findViewById(ResourceIds.byDateRadio);
        passwordInput = findViewById(ResourceIds.passwordInput);
        mobileNumberInput = findViewById(ResourceIds.mobileNumberInput);
        startDateInput = findViewById(ResourceIds.startDateInput);
        endDateInput = findViewById(ResourceIds.endDateInput);
        totalDaysInput = findViewById(ResourceIds.totalDaysInput);
        smsSection = findViewById(ResourceIds.smsSection);
        authSwitch = findViewById(ResourceIds.authSwitch);
        durationSwitch = findViewById(ResourceIds.durationSwitch);
        applyToAllSwitch = findViewById(ResourceIds.applyToAllSwitch);
        signingSwitch = findViewById(ResourceIds.signingSwitch);
        smsRadioSection = findViewById(ResourceIds.smsRadioSection);
        smsSectionDivider = findViewById(ResourceIds.smsSectionDivider);
        // The layout's default radio selection decides which of the password input, SMS section
        // and hint starts visible. When neither radio is checked, nothing here changes.
        if (passwordRadio.isChecked()) {
            passwordInput.setVisibility(View.VISIBLE);
            if(!signingSwitch.isChecked()) {
                smsSection.setVisibility(View.GONE);
            }
            TextView hintView = findViewById(ResourceIds.authTypeHint);
            hintView.setText(getString(StringIds.passwordOptionHint));
            hintView.setVisibility(View.VISIBLE);
        } else if (smsOtpRadio.isChecked()) {
            passwordInput.setVisibility(View.GONE);
            if(!signingSwitch.isChecked()) {
                smsSection.setVisibility(View.VISIBLE);
            }
            TextView hintView = findViewById(ResourceIds.authTypeHint);
            hintView.setVisibility(View.GONE);
        }

        // A non-empty getPlaceholder() value hides the SMS OTP option, leaving password as the
        // only authentication choice.
        if (recipient.getPlaceholder() != null) {
            if (!recipient.getPlaceholder().isEmpty()) {
                smsOtpRadio.setVisibility(View.GONE);
                findViewById(ResourceIds.smsOtpDivider).setVisibility(View.GONE);
            }
        }

        if (byDateRadio.isChecked()) {
            findViewById(ResourceIds.byDateStartLayout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.byDateEndLayout).setVisibility(View.VISIBLE);
            totalDaysInput.setVisibility(View.GONE);
        } else if (byDaysRadio.isChecked()) {
            findViewById(ResourceIds.byDateStartLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.byDateEndLayout).setVisibility(View.GONE);
            totalDaysInput.setVisibility(View.VISIBLE);
        }

        // A missing "recipient_count" extra counts as 1. A single recipient or an INDIVIDUAL
        // workflow hides the apply-to-all section.
        if (getIntent().getIntExtra("recipient_count", 1) == 1
                || workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
            findViewById(ResourceIds.applyToAllSection).setVisibility(View.GONE);
        }
        // This is the negation of isSmsOtpAllowed. SMS options are hidden for INDIVIDUAL
        // workflows, for group recipients, and when the service plan's isSmsOtp setting is off.
        if (workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")
                || (recipient.getGroupName() != null && !recipient.getGroupName().isEmpty())
                || !AccountHelper.getAccountDetail(this).getServicePlan().getSettings().isSmsOtp()) {
            smsOtpRadio.setVisibility(View.GONE);
            findViewById(ResourceIds.smsOtpDivider).setVisibility(View.GONE);
            smsRadioSection.setVisibility(View.GONE);
        }
        // Shows the timezone id derived from the user profile locale, which tells the user which
        // zone the displayed dates use.
        currentTimeZone.setText(DateConverter.getTimeZoneId(AppSettings2.getUserProfile(this).getLocale().getTimezone(), this));
        fetchPasswordPolicy();
    }

    @Override
    protected void onBindListeners() {
        super.onBindListeners();
        passwordInput.setOnClickListener(view -> onPasswordFieldClicked(view));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validatePassword();
            }
        });
        authSwitch.setOnCheckedChangeListener((compoundButton, b) -> onAuthenticationToggled(compoundButton, b));
        durationSwitch.setOnCheckedChangeListener((compoundButton, b) -> onAccessDurationToggled(compoundButton, b));
        authTypeGroup.setOnCheckedChangeListener((radioGroup, i) -> onAuthTypeChanged(radioGroup, i));
        durationTypeGroup.setOnCheckedChangeListener((radioGroup, i) -> onDurationTypeChanged(radioGroup, i));
        startDateInput.setOnTouchListener((view, motionEvent) -> onStartDateTouch(view, motionEvent));
        endDateInput.setOnTouchListener((view, motionEvent) -> onEndDateTouch(view, motionEvent));
        signingSwitch.setOnCheckedChangeListener((compoundButton, b) -> onSigningToggled(compoundButton, b));
        applyToAllSwitch.setOnCheckedChangeListener((compoundButton, b) -> onApplyToAllToggled(compoundButton, b));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySecurityAccess);
        setupToolbar(getString(StringIds.securityAccessTitle), true);
        recipient = (GetWorkflowDetailsResponse.Users) getIntent().getSerializableExtra("user");
        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        isWorkflowLocked = getIntent().getBooleanExtra("is_workflow_locked", false);
        onBindViews();
        onBindListeners();
        populateFromWorkflow();
        // Unlike the other checks, this one is case-sensitive. It hides the recipient name only
        // when the type is exactly "INDIVIDUAL".
        if (workflowDetails.getWorkflow().getWorkflowType().equals("INDIVIDUAL")) {
            recipientName.setVisibility(View.GONE);
        }
        applyThemeTints();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.securityAccess, menu);
        MenuItem finishSecurityAccess = menu.findItem(ResourceIds.finishSecurityAccess);
        if (isWorkflowLocked) {
            finishSecurityAccess.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == ResourceIds.finishSecurityAccess) {
            if (authSwitch.isChecked() && passwordRadio.isChecked()) {
                // An empty password shows a field error. A non-empty password that fails the
                // policy returns silently, relying on the rule errors validatePassword has already
                // shown.
                if (passwordInput.getText().toString().isEmpty() || !validatePassword()) {
                    if (passwordInput.getText().toString().isEmpty()) {
                        passwordInput.requestFocus();
                        passwordInput.setError(getString(StringIds.passwordRequired));
                    }
                    return false;
                }
            }
            if (authSwitch.isChecked() && smsOtpRadio.isChecked()) {
                if (mobileNumberInput.getText().toString().isEmpty()) {
                    mobileNumberInput.requestFocus();
                    mobileNumberInput.setError(getString(StringIds.mobileNumberRequired));
                    return false;
                }
            }

            // Signing needs the same shared mobile number field, so it is checked separately from
            // SMS authentication.
            if(signingSwitch.isChecked()){
                if(mobileNumberInput.getText().toString().isEmpty()) {
                    mobileNumberInput.requestFocus();
                    mobileNumberInput.setError(getString(StringIds.mobileNumberRequired));
                    return false;
                }
            }
            if(durationSwitch.isChecked()) {
                if(byDateRadio.isChecked()) {
                    // This check fails only when both dates are empty. A form with just one date
                    // filled passes this check.
                    if (startDateInput.getText().toString().isEmpty() && endDateInput.getText().toString().isEmpty()) {
                        DialogUtils.showErrorDialog(this,
                                getString(StringIds.accessDurationDateRequired));
                        return false;
                    }
                }
                if(byDaysRadio.isChecked()) {
                    if(totalDaysInput.getText().toString().isEmpty()) {
                        totalDaysInput.setError(getString(StringIds.totalDaysRequired));
                        return false;
                    }
                    // Only the literal text "0" is rejected. The check does not parse the number,
                    // so for example "00" is not caught here.
                    if(totalDaysInput.getText().toString().equalsIgnoreCase("0")) {
                        totalDaysInput.setError(getString(StringIds.totalDaysInvalid));
                        return false;
                    }
                }
            }
            buildAndSubmitRequest();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItemTitle(menu.findItem(ResourceIds.finishSecurityAccess));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResponse(GetAccountPasswordPolicyResponse getAccountPasswordPolicyResponse) {
        if (getAccountPasswordPolicyResponse != null) {
            if (getAccountPasswordPolicyResponse.getMessage() != null) {
                DialogUtils.showErrorDialog(SecurityAccessController.this,
                        getAccountPasswordPolicyResponse.getMessage());
                return;
            }
            passwordPolicy = getAccountPasswordPolicyResponse;
            String minPass = lengthRuleHint.getText().toString();
            lengthRuleHint.setText(minPass.replace("$", String.valueOf(passwordPolicy.getMinimumLength())));
        } else {
            DialogUtils.showErrorDialog(SecurityAccessController.this,
                    getString(StringIds.requestFailed));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (start == 0) {
            if (charSequence.toString().startsWith("0")) {
                String trimmed = charSequence.toString().replaceFirst("^0*", "");
                mobileNumberInput.setText(trimmed);
            }
        }
    }

    /**
     * This method validates the password input.
     *
     * @return true if the password is valid, false otherwise.
     */
    public boolean validatePassword() {
        // Until the policy has been fetched, every password fails validation, including the marker
        // text, so the finish action refuses password authentication.
        if (passwordPolicy == null) {
            return false;
        }
        if (passwordInput.getText().toString().equals("@ALLAH")) {
            return true;
        } else {
            boolean validPassword = true;
            // Length is the character count of the field. With a minimum of 8, "Abc12" has length
            // 5, which shows the length error.
            if (passwordInput.length() >= passwordPolicy.getMinimumLength()) {
                findViewById(ResourceIds.passwordLengthError).setVisibility(View.GONE);
            } else {
                findViewById(ResourceIds.passwordLengthError).setVisibility(View.VISIBLE);
                validPassword = false;
            }
            // Each rule is enforced only when the policy enables it. Every failing rule shows its
            // own error, not just the first one.
            if (passwordPolicy.isNumberIncluded()) {
                if (passwordInput.getText().toString().matches(".*[0-9].*")) {
                    findViewById(ResourceIds.passwordNumberError).setVisibility(View.GONE);
                } else {
                    findViewById(ResourceIds.passwordNumberError).setVisibility(View.VISIBLE);
                    validPassword = false;
                }
            }
            if (passwordPolicy.isUpperCaseIncluded()) {
                if (passwordInput.getText().toString().matches(".*[A-Z].*")) {
                    findViewById(ResourceIds.passwordUppercaseError).setVisibility(View.GONE);
                } else {
                    findViewById(ResourceIds.passwordUppercaseError).setVisibility(View.VISIBLE);
                    validPassword = false;
                }
            }
            if (passwordPolicy.isSpecialCharacterIncluded()) {
                // Pattern.quote escapes the symbols so that the character class matches any one of
                // them literally. For example, "Pass1!" passes because it contains "!".
                String specialSymbols = "!@#$%^&*()_+*%/-':;|=,[]{}?<>.\"";
                String specialCharacters = Pattern.quote(specialSymbols);
                String pattern = ".*[" + specialCharacters + "].*";
                if (passwordInput.getText().toString().matches(pattern)) {
                    findViewById(ResourceIds.passwordSpecialCharError).setVisibility(View.GONE);
                } else {
                    findViewById(ResourceIds.passwordSpecialCharError).setVisibility(View.VISIBLE);
                    validPassword = false;
                }
            }
            // The combined warning is shown whenever at least one enabled rule fails.
            if (validPassword) {
                passwordWarning.setVisibility(View.GONE);
            } else {
                passwordWarning.setVisibility(View.VISIBLE);
            }
            return validPassword;
        }
    }


    private void onAccessDurationToggled(CompoundButton compoundButton, boolean b) {
        if (b) {
            findViewById(ResourceIds.accessDurationLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(ResourceIds.accessDurationLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard and shows or hides the authentication layout. When authentication is
     * switched off, the SMS section stays visible only if signing still needs it, and the password
     * fields are reset.
     */
    private void onAuthenticationToggled(CompoundButton compoundButton, boolean b) {
        SdkUtils.hideKeyboard(this);
        if (b) {
            findViewById(ResourceIds.authenticationLayout).setVisibility(View.VISIBLE);
            if (smsOtpRadio.isChecked()) {
                smsSection.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(ResourceIds.authenticationLayout).setVisibility(View.GONE);
            if(!signingSwitch.isChecked()) {
                smsSection.setVisibility(View.GONE);
            }
            resetPasswordFields();
        }
    }

    /**
     * Hides the keyboard and swaps between the password input with its hint and policy rules, and
     * the SMS section. Choosing SMS OTP also resets the password fields.
     */
    private void onAuthTypeChanged(RadioGroup radioGroup, int i) {
        SdkUtils.hideKeyboard(this);
        TextView hintView = findViewById(ResourceIds.authTypeHint);
        if (passwordRadio.isChecked()) {
            passwordInput.setVisibility(View.VISIBLE);
            if(!signingSwitch.isChecked()) {
                smsSection.setVisibility(View.GONE);
            }
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(getString(StringIds.passwordOptionHint));
            findViewById(ResourceIds.passwordPolicyLayout).setVisibility(View.VISIBLE);

        } else if (smsOtpRadio.isChecked()) {
            resetPasswordFields();
            passwordInput.setVisibility(View.GONE);

            if (!signingSwitch.isChecked()) {
                smsSection.setVisibility(View.VISIBLE);
            }

            hintView.setVisibility(View.GONE);
            findViewById(ResourceIds.passwordPolicyLayout).setVisibility(View.GONE);
        }
    }

    private void onDurationTypeChanged(RadioGroup radioGroup, int i) {
        if (byDateRadio.isChecked()) {
            findViewById(ResourceIds.byDateStartLayout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.byDateEndLayout).setVisibility(View.VISIBLE);
            totalDaysInput.setVisibility(View.GONE);
        } else if (byDaysRadio.isChecked()) {
            findViewById(ResourceIds.byDateStartLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.byDateEndLayout).setVisibility(View.GONE);
            totalDaysInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the picker only on ACTION_UP. Returning true consumes every touch event, so the field
     * never receives typed input.
     */
    private boolean onStartDateTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker(startDateInput, false);
        }
        return true;
    }

    private boolean onEndDateTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker(endDateInput, true);
        }
        return true;
    }

    /**
     * The SMS section is shown when either SMS OTP is selected or signing is on, because both use
     * the mobile number.
     */
    private void onSigningToggled(CompoundButton compoundButton, boolean b) {
        if(smsOtpRadio.isChecked() || b) {
            smsSection.setVisibility(View.VISIBLE);
        } else {
            smsSection.setVisibility(View.GONE);
        }
    }

    private void onApplyToAllToggled(CompoundButton compoundButton, boolean b) {
        if(b) {
            // Apply-to-all allows only password authentication. Signing is switched off and the
            // SMS options are hidden. Switching apply-to-all off shows the SMS options again where
            // they are allowed, but does not turn signing back on.
            signingSwitch.setChecked(false);
            smsRadioSection.setVisibility(View.GONE);
            passwordRadio.setChecked(true);
            smsOtpRadio.setVisibility(View.GONE);
            smsSectionDivider.setVisibility(View.GONE);
        } else {
            smsSectionDivider.setVisibility(View.VISIBLE);
            // This mirrors onBindViews. SMS returns only where isSmsOtpAllowed holds, and the SMS
            // radio also stays hidden for recipients with a non-empty getPlaceholder().
            if (isSmsOtpAllowed()) {
                smsRadioSection.setVisibility(View.VISIBLE);
                if (recipient.getPlaceholder() == null || recipient.getPlaceholder().isEmpty()) {
                    smsOtpRadio.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * True only for non-INDIVIDUAL workflows, recipients with no group name, and service plans
     * with isSmsOtp enabled.
     */
    private boolean isSmsOtpAllowed() {
        return !workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")
                && (recipient.getGroupName() == null || recipient.getGroupName().isEmpty())
                && AccountHelper.getAccountDetail(this).getServicePlan().getSettings().isSmsOtp();
    }

    /**
     * Tapping the field clears the marker text so a new password can be typed. Leaving the field
     * empty then fails the finish check.
     */
    private void onPasswordFieldClicked(View view) {
        if (passwordInput.getText().toString().equalsIgnoreCase("@ALLAH")) {
            passwordInput.setText("");
        }
    }

    /**
     * Reads the user's email from the profile and runs the policy task, refreshing the token first
     * when expires_in has passed. The result arrives in onResponse.
     */
    public void fetchPasswordPolicy() {
        String email = AppSettings2.getUserProfile(this).getGeneral().getUserEmail();
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(SecurityAccessController.this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    GetAccountPasswordPolicy getAccountPasswordPolicy =
                            new GetAccountPasswordPolicy(email);
                    new GetAccountPasswordPolicyTask(SecurityAccessController.this, SecurityAccessController.this)
                            .execute(getAccountPasswordPolicy);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    SecurityAccessController.this.handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            GetAccountPasswordPolicy getAccountPasswordPolicy =
                    new GetAccountPasswordPolicy(email);
            new GetAccountPasswordPolicyTask(SecurityAccessController.this, SecurityAccessController.this)
                    .execute(getAccountPasswordPolicy);
        }
    }
}
