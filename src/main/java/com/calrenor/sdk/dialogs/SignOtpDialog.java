/*
 * Collects the one-time code for signing several packages at once and submits the signing request.
 * onCreateDialog reads every signing input from the arguments, wires the resend button and code
 * field, and calls initOptions, which may send the first code request at once through sendOtp and
 * the host BulkPackageSigner. Confirm builds a BulkSignRequestModel with the code, dashes removed,
 * and starts PerformBulkSignTask; the resend button starts BulkSignOtpTask directly. Both paths
 * check the stored token expiry first and, when expired, refresh through AuthenticationManager and
 * continue from its success callback.
 */
package com.calrenor.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;


import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.apis.v4.BulkSignOTP;
import com.calrenor.sdk.apis.v4.PerformBulkSign;
import com.calrenor.sdk.apis.v4.request.BulkSignRequestModel;
import com.calrenor.sdk.asynctasks.v4.BulkSignOtpTask;
import com.calrenor.sdk.asynctasks.v4.PerformBulkSignTask;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.style.AuthCredentials;
import com.calrenor.sdk.util.SdkUtils;

import java.util.Objects;

public class SignOtpDialog extends OtpDialogBase {

    /**
     * -----------------------------------------------------------------
     * private property
     * -----------------------------------------------------------------
     */

    private String signatureImage;
    /**
     * Only signature and electronic_signature enable resend and signing; other values make those
     * paths do nothing.
     */
    private String fieldType;
    private SignatureSettingsResponse signatureSettings;
    private String password;
    private String signingReason;
    private String serverName;
    private String signingCapacity;
    private AuthCredentials authentication;
    /**
     * Ids of the packages to sign, from key_filtered_selected_packages.
     */
    private long[] packageIds;
    private String initialsImage;
    private String appearanceDesign;

    /**
     * -----------------------------------------------------------------
     * private method
     * -----------------------------------------------------------------
     */

    private void onSendOtpClicked(View v) {
        // Expiry is read from the stored expires_in value, 0 when absent.
        if (!"signature".equals(fieldType) && !"electronic_signature".equals(fieldType)) return;
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
            // The request waits for a successful refresh; a failure goes to handleUnauthorized,
            // which requires an AuthenticatedActivity host.
            AuthenticationManager.AuthenticationCallback authenticationCallback = new AuthenticationManager.AuthenticationCallback() {

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    ((AuthenticatedActivity) getActivity()).handleUnauthorized(authenticationResponse);
                }

                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    BulkSignOTP bulkSignOTP = new BulkSignOTP(getSelectedMethod());
                    BulkSignOtpTask task = new BulkSignOtpTask(getActivity(), true);
                    task.setDialogWillShow(false);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bulkSignOTP);
                }
            };
            authenticationManager.authenticate(authenticationCallback);
        } else {
            // Same request as the refresh path, built from the method the user selected.
            BulkSignOTP bulkSignOTP = new BulkSignOTP(getSelectedMethod());
            BulkSignOtpTask task = new BulkSignOtpTask(getActivity(), true);
            task.setDialogWillShow(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bulkSignOTP);
        }
        // The cooldown starts on every accepted click, whether or not the refresh succeeds.
        startResendCooldown(retryDuration);
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    private void onConfirmClicked(View v) {
        // The dialog is never dismissed here; an empty code shows an error and keeps it open.
        if (otpField.getText().toString().isEmpty()) {
            otpField.setError(getString(StringIds.fieldRequired));
            return;
        }

        switch (fieldType) {
            case "electronic_signature":
            case "signature":
                // performSign runs directly, or from the success callback after a token refresh.
                if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
                    AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
                    AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {

                        @Override
                        public void onSuccess(AuthenticationResponse authenticationResponse) {
                            performSign();
                        }

                        @Override
                        public void onFailure(AuthenticationResponse authenticationResponse) {
                            ((AuthenticatedActivity) getActivity()).handleUnauthorized(authenticationResponse);
                        }

                    });
                } else {
                    performSign();
                }
                break;
            default:
                break;
        }

        // Runs for every non-empty code, whatever the field type.
        SdkUtils.hideKeyboard(getActivity());
    }

    private void bindConfirmButton(final AlertDialog alertDialog, DialogInterface dialog) {
        // Stored in the base-class field so showInputStage and showChoiceStage can show and hide
        // it.
        confirmButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // While the user still has to pick SMS or email, confirm is hidden and disabled.
        if (emailAvailable && smsAvailable) {
            confirmButton.setEnabled(false);
            confirmButton.setVisibility(View.GONE);
            SdkUtils.hideKeyboard(getActivity());
        }

        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        styleDialog(alertDialog, "");
    }

    /**
     * -----------------------------------------------------------------
     * public method
     * -----------------------------------------------------------------
     */

    public void updateHint(String chosenOtpType) {
        // inputLayout must already be set by initOptions; this runs before the code request in
        // sendOtp.
        TextView input = inputLayout.findViewById(ResourceIds.tvMobileNumber);
        // set the contact hint
        String mobileNumberMsg = getString(StringIds.otpSentToMobile);
        String emailAddressMsg = getString(StringIds.otpSentToEmail);
        // The $ in the string resource is replaced with the masked phone number or masked email.
        input.setText(chosenOtpType.equalsIgnoreCase("SMS") ?
                mobileNumberMsg.replace("$", SdkUtils.maskString(mobileNumber)) :
                emailAddressMsg.replace("$", getMaskedContact()));
    }

    public void performSign() {
        // Get request model to be sent to API
        BulkSignRequestModel bulkSignRequestModel = new BulkSignRequestModel(packageIds);
        bulkSignRequestModel.setHandSignatureImage(signatureImage);
        bulkSignRequestModel.setUserPassword(password);
        // The password is also stored on the authentication object read from the arguments.
        authentication.setPassword(password);
        bulkSignRequestModel.setAuthentication(authentication);
        bulkSignRequestModel.setSigningReason(signingReason);
        bulkSignRequestModel.setSigningLocation(signatureSettings.getSignature().getSigningLocation());
        bulkSignRequestModel.setContactInformation(signatureSettings.getSignature().getContactInformation());
        // Dashes from auto-format are removed, e.g. 123-456 is sent as 123456.
        bulkSignRequestModel.setOTP(otpField.getText().toString().replace("-", ""));

        // Optional values are set only when the arguments held them.
        if (initialsImage != null) {
            bulkSignRequestModel.setHandSignatureInitialsImage(initialsImage);
        }
        if (signingCapacity != null) {
            bulkSignRequestModel.setSigningCapacity(signingCapacity);
        }
        if (serverName != null) {
            bulkSignRequestModel.setSigningServer(serverName);
        }
        if (appearanceDesign != null) {
            bulkSignRequestModel.setAppearanceDesign(appearanceDesign);
        }
        bulkSignRequestModel.setAuthentication(authentication);

        // Initiate perform bulk sign api call
        PerformBulkSign performSignAPI = new PerformBulkSign(bulkSignRequestModel);
        PerformBulkSignTask task = new PerformBulkSignTask(this.getActivity());
        // Flags the task as started from the OTP dialog; execute() runs it on AsyncTask's default
        // serial executor.
        task.setFromOtpTask(true);
        task.execute(performSignAPI);
    }

    @Override
    public void sendOtp(String chosenOtpType) {
        // Hint first, then the request through the host activity, which must be a
        // BulkPackageSigner, then the cooldown.
        updateHint(chosenOtpType);
        ((BulkPackageSigner) this.getActivity()).requestOtp(chosenOtpType);
        startResendCooldown(retryDuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not dismiss it.
        setCancelable(false);
    }

    /**
     * -----------------------------------------------------------------
     * override method
     * -----------------------------------------------------------------
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // add custom title
        SpannableString applySigningTitle = new SpannableString(getString(StringIds.signingAuthenticationTitle).toUpperCase());
        // Colours the title with DocumentManager.getLevelOneColor().
        applySigningTitle.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()), 0, getString(StringIds.signingAuthenticationTitle).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(applySigningTitle);
        // build layout
        View dialog = getActivity().getLayoutInflater().inflate(LayoutIds.otpDialog, null);

        // extra data
        mobileNumber = getArguments().getString("mobile_number");
        fieldType = getArguments().getString("field_type");
        signatureImage = getArguments().getString("signature_image");
        password = getArguments().getString("password");
        signingReason = getArguments().getString("reason");
        otpLength = getArguments().getInt("otp_length"); // 0 if no otp length provided
        // 0 when absent, which triggers the fallback below.
        retryDuration = getArguments().getInt("otp_retry_duration");
        serverName = getArguments().getString("server_name");
        signingCapacity = getArguments().getString("signing_capacity");
        authentication = (AuthCredentials) getArguments().getSerializable("signing_authentication");
        packageIds = getArguments().getLongArray("key_filtered_selected_packages");
        initialsImage = getArguments().getString("initial_image");
        appearanceDesign = getArguments().getString("appearance_design");

        // Falls back to the account's service-plan SMS retry duration when the argument is 0 and
        // account details exist.
        if (retryDuration == 0 && AccountHelper.getAccountDetail(getActivity()) != null) {
            retryDuration = (AccountHelper.getAccountDetail(getActivity()).getServicePlan()).getSettings().getSmsOtpRetryDuration();
        }
        signatureSettings = (SignatureSettingsResponse) getArguments().getSerializable("signature_settings");
        // resendView is set before initOptions, because an immediate sendOtp starts the cooldown
        // on it.
        resendView = dialog.findViewById(ResourceIds.sendReq);
        resendView.setOnClickListener(v -> onSendOtpClicked(v));
        // otpField must exist before setOtpLength applies the length filter.
        otpField = dialog.findViewById(ResourceIds.etCode);
        otpLayout = dialog.findViewById(ResourceIds.etCodeLayout);
        otpField.addTextChangedListener(this);

        GetAccountDetailResponse accountDetailResponse = AppSettings2.getAccountDetails(getActivity());
        // Throws when no account details are stored, since the delivery options and email come
        // from them.
        Objects.requireNonNull(accountDetailResponse);
        initOptions(
                dialog.findViewById(ResourceIds.clChoice),
                dialog.findViewById(ResourceIds.rlOtpInput),
                (accountDetailResponse).getServicePlan().getSettings().isSmsOtp(),
                (accountDetailResponse).getServicePlan().getSettings().isEmailOtp(),
                (accountDetailResponse).getUserEmail());
        // masking EditText
        setOtpLength(otpLength);

        builder.setView(dialog);
        builder.setPositiveButton(StringIds.confirm, null);
        builder.setNegativeButton(StringIds.cancel, (dialog1, which) -> onCancelClicked(dialog1, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Binding waits for show because the dialog's buttons do not exist until then.
        alertDialog.setOnShowListener(dialog1 -> bindConfirmButton(alertDialog, dialog1));
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return alertDialog;
    }
}
