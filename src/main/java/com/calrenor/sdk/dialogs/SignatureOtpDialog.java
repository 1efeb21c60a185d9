/*
 * Collects a one-time password for signing a field and submits the signature with it.
 * onCreateDialog copies the workflow, field, image, credentials and OTP settings from the
 * arguments into fields. It also wires the OTP input, resend view and method containers through
 * the OtpDialogBase helpers, and attaches the submit listener only when the dialog shows. sendOtp
 * requests a code for the in_person, signature and electronic_signature field types and starts the
 * resend cooldown. onSubmitClicked strips dashes from the code and calls submitSignature, after a
 * token refresh if needed; for a viewer with fillable fields it fills the form instead.
 * submitSignature builds a SignDocument from the stored fields and runs SignDocumentTask.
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

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.SignDocument;
import com.calrenor.sdk.apis.v3.permissions.SignatureOtp;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.SignDocumentTask;
import com.calrenor.sdk.asynctasks.v3.permissions.SignatureOtpTask;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.style.AuthCredentials;
import com.calrenor.sdk.util.SdkUtils;

public class SignatureOtpDialog extends OtpDialogBase {

    /**
     * Supplies the package id for both the OTP request and the sign request.
     */
    private GetWorkflowDetailsResponse workflowDetails;
    private String fieldName;
    private String signatureImage;
    private String password;
    private String reason;
    private String serverName;
    private String signingCapacity;
    private String fieldType;
    private String documentId;
    /**
     * Provides the signing location and contact information that submitSignature reads, so it must
     * be set before submit.
     */
    private SignatureSettingsResponse settingsResponse;
    private AuthCredentials authentication;

    private void onResendClicked(View v) {
        // Resends through whichever method getSelectedMethod reports, which also restarts the
        // cooldown in sendOtp.
        sendOtp(getSelectedMethod());
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    /**
     * Dashes are removed before the code is stored on a PackageSigner host, so "123-456" becomes
     * "123456". A field type other than the three handled sends nothing, but the keyboard is still
     * hidden; the dialog itself is never dismissed here.
     */
    private void onSubmitClicked(View v) {
        if (otpField.getText().toString().isEmpty())
            otpField.setError(getString(StringIds.errorOtpRequired));
        else {

            // A non-PackageSigner host skips storing the code, but the signing path below still
            // runs.
            if (getActivity() instanceof PackageSigner)
                ((PackageSigner) getActivity()).setOtp(otpField.getText().toString().replace("-", ""));

            switch (fieldType) {
                case "in_person":
                    if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
                        AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
                        AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                            @Override
                            public void onSuccess(AuthenticationResponse response) {
                                submitSignature();
                            }

                            @Override
                            public void onFailure(AuthenticationResponse response) {
                                ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                            }
                        });
                    } else
                        submitSignature();
                    break;
                case "signature":
                case "electronic_signature":

                    //form fields are filled first when the viewer has fillable fields
                    if (((BaseDocumentViewer) getActivity()).hasFillableFields())
                        ((BaseDocumentViewer) getActivity()).fillAllFormFields(false, true, false);
                    else {

                        // Same refresh-then-submit pattern as the in_person case: submitSignature
                        // runs only after a successful login when the stored expiry has passed.
                        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
                            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
                            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                                @Override
                                public void onSuccess(AuthenticationResponse response) {
                                    submitSignature();
                                }

                                @Override
                                public void onFailure(AuthenticationResponse response) {
                                    ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                                }
                            });
                        } else
                            submitSignature();
                    }
                    break;
            }
            SdkUtils.hideKeyboard(getActivity());
        }
    }

    //region ============================================================== Binders ===============================================================

    private void bindPositiveButton(AlertDialog d, DialogInterface dialog) {

        // Kept in the base-class field so other OtpDialogBase code can reach the button after the
        // dialog is shown.
        confirmButton = d.getButton(Dialog.BUTTON_POSITIVE);

        // When both email and SMS are offered, the submit button starts hidden and disabled;
        // nothing in this class shows or enables it again.
        if (emailAvailable && smsAvailable) {
            confirmButton.setEnabled(false);
            confirmButton.setVisibility(View.GONE);
            SdkUtils.hideKeyboard(getActivity());
        }

        confirmButton.setOnClickListener(this::onSubmitClicked);
    }

    //endregion

    //region ============================================================ Setters =================================================================

    public void setSentMessage(String type) {

        // Only "SMS", in any letter case, uses the SMS text, with "$" replaced by the masked
        // mobile number. Every other value uses the email text with "$" replaced by
        // getMaskedContact(). The SMS template string is loaded even when it is not used.
        TextView v = inputLayout.findViewById(ResourceIds.otpSentMessage);
        String text = getString(StringIds.otpSentSms);
        if (type.equalsIgnoreCase("SMS"))
            v.setText(text.replace("$", SdkUtils.maskString(mobileNumber)));
        else
            v.setText(this.getString(StringIds.otpSentEmail).replace("$", getMaskedContact()));
    }

    //endregion

    //region ============================================================ Networking ===============================================================

    /**
     * complete the sign request and return the last state of the document.
     */
    public void submitSignature() {

        // The code is read again from the field and stripped of dashes here, independently of the
        // value handed to the PackageSigner host.
        SignDocument signDocument = new SignDocument(workflowDetails.getPackageId(), documentId, fieldName, signatureImage);
        signDocument.setPassword(password);
        signDocument.setReason(reason);
        signDocument.setLocation(settingsResponse.getSignature().getSigningLocation());
        signDocument.setContactInfo(settingsResponse.getSignature().getContactInformation());
        signDocument.setOtp(otpField.getText().toString().replace("-", ""));
        signDocument.setAuthentication(authentication);

        // Optional values: when the arguments did not provide them, the request is sent without
        // them.
        if (signingCapacity != null)
            signDocument.setSigningCapacity(signingCapacity);
        if (serverName != null)
            signDocument.setServerName(serverName);
        SignDocumentTask signDocumentTask = new SignDocumentTask(getActivity());
        // Marks the task as started from the OTP dialog.
        signDocumentTask.setFromOtp(true);
        signDocumentTask.execute(signDocument);
    }

    @Override
    public void sendOtp(String otpMedium) {

        // The sent message changes before the request, even for field types that send nothing
        // below.
        this.setSentMessage(otpMedium);
        switch (fieldType) {
            case "in_person":
            case "signature":
            case "electronic_signature":
                // Expired token: initLogin with "refresh_token" then authenticate; the OTP request
                // is built and run only in onSuccess. setDialogWillShow(false) is applied on both
                // paths.
                if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
                    AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
                    AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                        @Override
                        public void onSuccess(AuthenticationResponse response) {
                            SignatureOtp otpRequest = new SignatureOtp(workflowDetails.getPackageId(), documentId, fieldName, otpMedium);
                            SignatureOtpTask task = new SignatureOtpTask(getActivity());
                            task.setDialogWillShow(false);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otpRequest);
                        }

                        @Override
                        public void onFailure(AuthenticationResponse response) {
                            ((AuthenticatedActivity) getActivity()).handleUnauthorized(response);
                        }
                    });
                } else {
                    SignatureOtp otpRequest = new SignatureOtp(workflowDetails.getPackageId(), documentId, fieldName, otpMedium);
                    SignatureOtpTask task = new SignatureOtpTask(getActivity());
                    task.setDialogWillShow(false);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, otpRequest);
                }
                // The cooldown starts as soon as the request or login is started, not when the
                // code actually arrives; with retryDuration 0 it gets zero.
                startResendCooldown(retryDuration);
                break;
        }
    }

    //endregion

    //region ========================================================= Standard Methods ============================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this set, back presses and outside taps cannot close the dialog; the negative
        // button is the way out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Spannable text = new SpannableString(this.getString(StringIds.otpTitle).toUpperCase());
        // The span ends at the length of the title before upper-casing.
        text.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()), 0, getString(StringIds.otpTitle).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(text);

        View v = getActivity().getLayoutInflater().inflate(LayoutIds.dialogSignatureOtp, null);

        //get arguments
        workflowDetails = (GetWorkflowDetailsResponse) this.getArguments().get("workflow_details");
        // Copying the arguments here means every recreation of the dialog restores the same
        // signing state.
        fieldName = getArguments().getString("field_name");
        mobileNumber = getArguments().getString("mobile_number");
        fieldType = getArguments().getString("field_type");
        documentId = getArguments().getString("document_id");
        signatureImage = getArguments().getString("signature_image");
        password = getArguments().getString("password");
        reason = getArguments().getString("reason");
        otpLength = this.getArguments().getInt("otp_length");
        retryDuration = this.getArguments().getInt("otp_retry_duration");
        serverName = getArguments().getString("server_name");
        signingCapacity = getArguments().getString("signing_capacity");
        authentication = (AuthCredentials) getArguments().getSerializable("signing_authentication");
        // getInt returns 0 for a missing "otp_retry_duration", so 0 means unset. It then falls
        // back to the account's service-plan SMS retry duration when account details are
        // available, otherwise stays 0.
        if (retryDuration == 0) //fall back to the service plan's SMS OTP retry duration
            if (AccountHelper.getAccountDetail(getActivity()) != null)
                retryDuration = AccountHelper.getAccountDetail(getActivity()).getServicePlan().getSettings().getSmsOtpRetryDuration();
        settingsResponse = (SignatureSettingsResponse) this.getArguments().getSerializable("signature_settings");

        resendView = v.findViewById(ResourceIds.resendOtpButton);
        resendView.setOnClickListener(this::onResendClicked);

        otpField = v.findViewById(ResourceIds.otpInput);
        otpLayout = v.findViewById(ResourceIds.otpInputLayout);
        // The dialog itself is registered as the text watcher for the OTP input.
        otpField.addTextChangedListener(this);

        // Applied before initOptions, so the input's length is set up before the method containers
        // are configured.
        setOtpLength(otpLength);

        // Passes the two containers, the SMS and email flags, and the user's email to the base
        // class to configure the available OTP methods.
        initOptions(v.findViewById(ResourceIds.otpMethodsContainer), v.findViewById(ResourceIds.otpInputContainer),
                getArguments().getBoolean("isSmsOtpEnabled"), getArguments().getBoolean("isEmailOtpEnabled"),
                getArguments().getString("userEmail"));

        builder.setView(v);

        // A null listener leaves room for bindPositiveButton to install the validating handler
        // after show.
        builder.setPositiveButton(StringIds.submit, null);
        builder.setNegativeButton(StringIds.cancel, this::onCancelClicked);

        AlertDialog d = builder.create();
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.setOnShowListener(dialog -> bindPositiveButton(d, dialog));
        // This later call replaces the soft-input mode set above, keeping the keyboard visible and
        // adding ADJUST_PAN so the window pans rather than resizes.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        styleDialog((AlertDialog) getDialog(), "");
    }

    //endregion

}
