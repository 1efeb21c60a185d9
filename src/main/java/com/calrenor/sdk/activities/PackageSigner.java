/*
 * Collects a signature, initials or witness signature for one field of a signing package, then
 * runs authentication and the signing request and returns the outcome through ObjectStash and
 * setResult. onCreate reads the field, signature settings and logged-in user from the intent and
 * stored settings, sets up the screen by field type, and derives the key protection and
 * authentication flags that the sign actions branch on. For a CSC server the sign action goes
 * through requestCredentialsInfo, onCredentialsInfoLoaded and handleCredentialsInfo into PIN and
 * OTP dialogs, then authorizeWithCredentials and onCredentialsAuthorized, which signs a hash or
 * sends a SAD request. Other servers go through password or login dialogs, authenticatePassword
 * and onPasswordAuthorized to startSigning, checkTokenAndSign and signDocument.
 */
package com.calrenor.sdk.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.adapters.TextSpinnerAdapter;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.csc.AuthorizeCredentialsRequest;
import com.calrenor.sdk.apis.csc.CSCAccessTokenRequest;
import com.calrenor.sdk.apis.csc.CSCRevokeTokenAuthRequest;
import com.calrenor.sdk.apis.csc.CSCRevokeTokenRequest;
import com.calrenor.sdk.apis.csc.CredentialsInfoRequest;
import com.calrenor.sdk.apis.csc.GetDocumentHashRequest;
import com.calrenor.sdk.apis.csc.SHCSCTokenRequest;
import com.calrenor.sdk.apis.csc.SHRevokeTokenRequest;
import com.calrenor.sdk.apis.csc.SendOtpRequest;
import com.calrenor.sdk.apis.csc.SignDocumentSADRequest;
import com.calrenor.sdk.apis.csc.SignEmbedSignatureRequest;
import com.calrenor.sdk.apis.csc.SignatureSignHashRequest;
import com.calrenor.sdk.apis.csc.responses.AuthorizeCredentialsResponse;
import com.calrenor.sdk.apis.csc.responses.CredentialsInfoResponse;
import com.calrenor.sdk.apis.csc.responses.GetDocumentHashResponse;
import com.calrenor.sdk.apis.csc.responses.SignatureSignHashResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.documents.SignDocument;
import com.calrenor.sdk.apis.v3.documents.SigningStatus;
import com.calrenor.sdk.apis.v3.documents.responses.SigningStatusResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.FillInitials;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.asynctasks.authentication.PasswordAuthenticationTask;
import com.calrenor.sdk.asynctasks.csc.AccessTokenTask;
import com.calrenor.sdk.asynctasks.csc.AuthorizeCredentials;
import com.calrenor.sdk.asynctasks.csc.CSCRevokeTokenAuthTask;
import com.calrenor.sdk.asynctasks.csc.CSCRevokeTokenTask;
import com.calrenor.sdk.asynctasks.csc.CredentialsInfoTask;
import com.calrenor.sdk.asynctasks.csc.GetDocumentHashTask;
import com.calrenor.sdk.asynctasks.csc.SHCSCTokenTask;
import com.calrenor.sdk.asynctasks.csc.SHRevokeTokenTask;
import com.calrenor.sdk.asynctasks.csc.SendOtpTask;
import com.calrenor.sdk.asynctasks.csc.SignDocumentSADTask;
import com.calrenor.sdk.asynctasks.csc.SignEmbedSignatureTask;
import com.calrenor.sdk.asynctasks.csc.SignatureSignHashTask;
import com.calrenor.sdk.asynctasks.v3.account.GetAccountDetailTask;
import com.calrenor.sdk.asynctasks.v3.documents.SignDocumentTask;
import com.calrenor.sdk.asynctasks.v3.documents.SigningStatusTask;
import com.calrenor.sdk.asynctasks.v3.fields.FillInitialTask;
import com.calrenor.sdk.helper.AutoFitTextView;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AccountManager;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.oauth.OAuthConsentLauncher;
import com.calrenor.sdk.imageloader.ImageLoader;
import com.calrenor.sdk.style.AuthCredentials;
import com.calrenor.sdk.dialogs.PackageSignDialog;
import com.calrenor.sdk.dialogs.PasswordDialog;
import com.calrenor.sdk.dialogs.SignatureOtpDialog;
import com.calrenor.sdk.dialogs.SignerSelectDialog;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.Logger;
import com.calrenor.sdk.util.SdkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every signing flow here has several steps that resume through public methods such as
 * onCredentialsInfoLoaded, onPinEntered, onAccountDetail and showSignMessage. All of them read and
 * write the same private fields as the menu handlers. A flag set in one step, such as hasPassword,
 * authenticatingOtp or signatureImage, is what a later step branches on, so a change to one
 * method's assignments can alter a flow that finishes in another method.
 */
public class PackageSigner extends BaseDocumentViewer {
    /**
     * Filled by updateAuthenticationState from the authentication block that matches
     * keyProtection. serverName is set earlier from the selected signing server, and signDocument
     * or showSigningDialog may replace it with the server mapped to the chosen witness capacity.
     */
    private String serverName, appId, tenantId, scope, provider, profileName;
    /**
     * Starts as "" rather than null, so the equalsIgnoreCase tests in updateAuthenticationState
     * are safe before any capacity is chosen; "" matches none of their branches.
     */
    private String keyProtection = "";
    /**
     * True when the active profile name is non-empty and not "NO_PASSWORD". It decides whether the
     * sign action asks for a password or login, and whether signDocument takes the password from
     * the dialog or from passwordInput.
     */
    private boolean hasPassword;
    /**
     * True when the user's signing authentication is enabled, or forced true by a configured
     * secondary profile. When set, signing goes through SignatureOtpDialog instead of signing
     * straight away.
     */
    private boolean authSigningEnabled;
    /**
     * reason is read again from the visible reason control before each sign. password comes from
     * authenticatePassword. otpDescription is the dialog text kept from the credentials response.
     * otp is set through setOtp and sent by signDocument only when non-null.
     */
    private String reason, password, otpDescription = "", otp;
    /**
     * Holds the PIN from onPinEntered. authorizeCredentials sends it as the PIN, so a PIN-plus-OTP
     * flow must store it before the OTP step runs.
     */
    private String otpCode = "";
    /**
     * Created once in onCreate and filled in steps: profile name in updateAuthenticationState,
     * mechanism in authenticatePassword or onActivityResult, and the token and user identifier
     * afterwards. The same object goes into SignDocument and the SignatureOtpDialog arguments.
     */
    private AuthCredentials signingAuthentication;
    private Spinner appearanceSpinner, capacitySpinner, reasonSpinner, witnessSpinner;
    private EditText userReason, passwordInput;
    private TextView fixedReason;
    private RelativeLayout textLayout, drawLayout;
    private SwitchCompat initialsSwitch;
    private ImageView imageSignature;
    private AutoFitTextView textSignature;
    /**
     * defaultCapacityFound is never reset, so once a default capacity is seen it stays true for
     * the activity's life. isCustom is written only by getKeyProtectionAt and makes
     * authenticatePassword skip the server login.
     */
    private boolean defaultCapacityFound, isActiveDirectory, isCustom;
    /**
     * True only when the stashed signing server's provider is "CSC_SERVER". The sign action then
     * starts the credentials-info flow instead of the password flow.
     */
    private boolean isCsc;
    private String oauth2Url, oauthResource, authMechanism;
    private ImageLoader imageLoader;
    private String signatureImage;
    private String signatureText = "";
    private GetWorkflowDetailsResponse.Users loggedInUser;
    private String defaultMethod;
    private LinearLayout invisibleLayout;
    private ImageLoader.ImageLoadListener imageLoadCallback;
    /**
     * Position in the appearance spinner. It indexes the allowed-design list directly because
     * setupAppearanceSpinner adds the labels in that list's order.
     */
    private int selectedDesignIndex = 0;
    private boolean isWitness = false;
    /**
     * Stored in ObjectStash under "key_has_to_call_verification" whenever a result is handed back.
     * Electronic fields set it from isWitness, while hand signatures and initials set it to false.
     */
    private boolean hasToCallVerification = true;
    private boolean isElectronicSignature;
    private boolean formFieldsEdited = false;
    /**
     * Maps each witness capacity name to the name of the server that offers it. If two servers
     * share a capacity name, the later server in the settings array wins.
     */
    private final HashMap<String, String> witnessCapacityServers = new HashMap<>();
    private String fieldType;
    private GetDocumentFieldsResponse.HandSignature handSignatureField;
    private SignatureSettingsResponse signatureSettings3;
    private SignatureSettingsResponse.Server.SigningServer signingServer;
    private GetDocumentFieldsResponse.ElectronicSignature electronicSignatureField;
    private GetDocumentFieldsResponse.DigitalSignature digitalSignatureField;
    private GetDocumentFieldsResponse.InPersonSignature inPersonField;
    private GetDocumentFieldsResponse.Initial initialField;
    /**
     * Rebuilt in initSignatureField from the ADSS server's capacities whose level of assurance the
     * field supports. It stays parallel to the capacity spinner, so selectedCapacityIndex indexes
     * both.
     */
    private final ArrayList<SignatureSettingsResponse.Capacities> capacities = new ArrayList<>();
    /**
     * Chooses which view getSignatureImageData encodes: the image view when true, the text view
     * when false. Any TEXT default or typed signature sets it false.
     */
    private boolean drawnAsImage = true;
    private SignatureOtpDialog signingDialog;
    private SignerSelectDialog selectionDialog;
    private String primaryProfileName;
    /**
     * Updated by the ADSS capacity spinner listener. It feeds getKeyProtectionAt,
     * applySignatureFieldVisibility and the REMOTE_AUTHORISATION check in
     * handleVerificationResponse.
     */
    private int selectedCapacityIndex = 0;

    /**
     * Reverses the label mapping in setupAppearanceSpinner. A spinner label equal (ignoring case)
     * to the hand, detailed or company-logo string resource becomes "HAND_SIGNATURE",
     * "DETAILED_SIGNATURE" or "COMPANY_LOGO". Any other text is returned unchanged, which fits the
     * default case there that shows unknown design names raw.
     */
    private String toDesignName(String design) {
        if (design.equalsIgnoreCase(getString(StringIds.handSignatureDesign))) {
            return "HAND_SIGNATURE";
        } else if (design.equalsIgnoreCase(getString(StringIds.detailedSignatureDesign))) {
            return "DETAILED_SIGNATURE";
        } else if (design.equalsIgnoreCase(getString(StringIds.companyLogoDesign))) {
            return "COMPANY_LOGO";
        }
        return design;
    }

    /**
     * Set by hasUnprocessedInitials. When true, onActivityResult does not apply initials straight
     * after the editor returns, so the user can pick the apply-to-all switch and use the menu.
     */
    private boolean multipleInitials;

    /**
     * Capacity name to level of assurance. It is filled alongside capacities and read in
     * applySignatureFieldVisibility to hide the reason row for seal capacities.
     */
    private final HashMap<String, String> levelOfAssuranceByName = new HashMap<>();

    /**
     * Scans the workflow documents for a case-insensitive id match and returns the first name
     * found, or "" when none matches. The name is passed to the consent and authorize requests for
     * display.
     */
    private String findDocumentName(String docId) {
        for (GetWorkflowDetailsResponse.Documents doc : workflowDetails.getDocuments()) {
            if (doc.getDocumentId().equalsIgnoreCase(docId)) {
                return doc.getDocumentName();
            }
        }
        return "";
    }

    /**
     * Resets isCustom on every call, so it is true only for a custom ADSS capacity. An index
     * outside capacities, any other server, or none, yields "", which matches no branch in
     * updateAuthenticationState.
     */
    private String getKeyProtectionAt(int index) {
        // Both isCustom and the returned key protection come from the same capacities entry, so
        // they always describe one capacity.
        isCustom = false;
        if (signingServer != null && signingServer.getInfo().getProvider().equals("ADSS_SERVER")
                && index >= 0 && index < capacities.size()) {
            isCustom = capacities.get(index).isCustom();
            return capacities.get(index).getKeyProtection();
        }
        return "";
    }

    /**
     * Shows or hides the reason, contact and location rows from the user role's signature
     * metadata, then prefills contact and location from the signing settings. It returns early,
     * leaving visibility untouched, when the role, access control, signature or metadata is null.
     */
    private void applySignatureFieldVisibility() {
        GetUserRoleResponse currentUser = AppSettings2.getUserRole(this);
        if (currentUser == null || currentUser.getAccessControl() == null
                || currentUser.getAccessControl().getSignature() == null) {
            return;
        }
        GetUserRoleResponse.AccessControl.Signature.Metadata metadata =
                currentUser.getAccessControl().getSignature().getMetadata();
        if (metadata == null) {
            return;
        }

        // Without capacities or their levels, for example on a CSC server, only the metadata
        // decides the reason row.
        if (capacities.isEmpty() || levelOfAssuranceByName.isEmpty()) {
            findViewById(ResourceIds.signingReasonLayout).setVisibility(metadata.isSigningReason() ? View.VISIBLE : View.GONE);
        } else {
            // Assumes selectedCapacityIndex is within capacities, which holds because the index
            // comes from the spinner built from the same list.
            String name = capacities.get(selectedCapacityIndex).getName();
            String level = levelOfAssuranceByName.get(name);
            // Seal capacities never carry a signing reason. For example, a capacity mapped to
            // "QUALIFIED_ELECTRONIC_SEAL" hides the row even when metadata.isSigningReason() is
            // true. A capacity with no entry in the map falls through to the metadata.
            if (level != null && (level.equalsIgnoreCase("ELECTRONIC_SEAL")
                    || level.equalsIgnoreCase("ADVANCED_ELECTRONIC_SEAL")
                    || level.equalsIgnoreCase("QUALIFIED_ELECTRONIC_SEAL"))) {
                findViewById(ResourceIds.signingReasonLayout).setVisibility(View.GONE);
            } else {
                findViewById(ResourceIds.signingReasonLayout).setVisibility(metadata.isSigningReason() ? View.VISIBLE : View.GONE);
            }
        }

        findViewById(ResourceIds.contactInfoLayout).setVisibility(metadata.isContactInformation() ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds.signingLocationLayout).setVisibility(metadata.isSigningLocation() ? View.VISIBLE : View.GONE);

        // The inputs are prefilled whatever their visibility. signDocument later reads the contact
        // input only for "signature" fields.
        if (signatureSettings3 != null && signatureSettings3.getSignature() != null) {
            EditText contact = findViewById(ResourceIds.contactInfoInput);
            contact.setText(signatureSettings3.getSignature().getContactInformation());
            EditText location = findViewById(ResourceIds.signingLocationInput);
            location.setText(signatureSettings3.getSignature().getSigningLocation());
        }
    }

    /**
     * Uses the user's own SMS OTP length when the user has an enabled signing-authentication
     * block, and otherwise the account service plan's setting. The OTP helpers below and
     * getMobileNumber4 and getUserEmail2 choose their source by the same test.
     */
    private int getOtpLength2() {
        if (loggedInUser == null || loggedInUser.getAuthentications() == null
                || loggedInUser.getAuthentications().getAuthenticationSigning() == null
                || !loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled()) {
            return AccountHelper.getAccountDetail(this).getServicePlan().getSettings().getSmsOtpLength();
        } else {
            return loggedInUser.getAuthentications().getAuthenticationSigning().getSmsOtp().getOtpLength();
        }
    }

    /**
     * Retry duration for the OTP dialog, chosen by the same user-or-plan rule as getOtpLength2.
     */
    private int getOtpRetryDuration() {
        if (loggedInUser == null || loggedInUser.getAuthentications() == null
                || loggedInUser.getAuthentications().getAuthenticationSigning() == null
                || !loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled()) {
            return AccountHelper.getAccountDetail(this).getServicePlan().getSettings().getSmsOtpRetryDuration();
        } else {
            return loggedInUser.getAuthentications().getAuthenticationSigning().getSmsOtp().getRetryDuration();
        }
    }

    private boolean isEmailOtpEnabled() {
        if (loggedInUser == null || loggedInUser.getAuthentications() == null
                || loggedInUser.getAuthentications().getAuthenticationSigning() == null
                || !loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled()) {
            return AccountHelper.getAccountDetail(this).getServicePlan().getSettings().isEmailOtp();
        } else {
            // With user-level signing authentication, email OTP counts as enabled only when the
            // methods list exists and contains "EMAIL". A null list gives false.
            List<String> methods = loggedInUser.getAuthentications().getAuthenticationSigning().getSmsOtp().getMethods();
            return methods != null && methods.contains("EMAIL");
        }
    }

    /**
     * Case-insensitive membership test against the field's allowed levels of assurance. It returns
     * false when the field or its list is null, which filters out every capacity.
     */
    private boolean isLevelOfAssuranceSupported(String levelOfAssurance) {
        if (digitalSignatureField == null || digitalSignatureField.getListLevelOfAssurance() == null) {
            return false;
        }
        for (int i = 0; i < digitalSignatureField.getListLevelOfAssurance().length; i++) {
            if (levelOfAssurance.equalsIgnoreCase(digitalSignatureField.getListLevelOfAssurance()[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean isSmsOtpEnabled() {
        if (loggedInUser == null || loggedInUser.getAuthentications() == null
                || loggedInUser.getAuthentications().getAuthenticationSigning() == null
                || !loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled()) {
            return AccountHelper.getAccountDetail(this).getServicePlan().getSettings().isSmsOtp();
        } else {
            // Same rule as isEmailOtpEnabled, checking for "SMS" in the user's method list.
            List<String> methods = loggedInUser.getAuthentications().getAuthenticationSigning().getSmsOtp().getMethods();
            return methods != null && methods.contains("SMS");
        }
    }

    /**
     * Allowed signature input methods for the current field type, set in onCreate or
     * initSignatureField from the hand-signature or initials settings.
     */
    public String[] allowedMethods;

    /**
     * With exactly one allowed method, the editor opens directly in that method. With none known
     * (null) or several, the chooser dialog is shown. Any existing chooser with the same tag is
     * removed in the same transaction, so only one stays on the back stack.
     */
    private void showSignatureMethodChooser(View view) {
        if (allowedMethods != null && allowedMethods.length == 1) {
            openSignatureEditor(allowedMethods[0]);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            selectionDialog = SignerSelectDialog.newInstance();
            Fragment prev = getFragmentManager().findFragmentByTag(selectionDialog.getClass().getCanonicalName());
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            selectionDialog.show(ft, selectionDialog.getClass().getCanonicalName());
        }
    }

    /**
     * Passes the preview URL of the design at selectedDesignIndex. This depends on the spinner and
     * the allowed-design list keeping the same order.
     */
    private void openSignaturePreview(View view) {
        Intent intent = new Intent(this, SignaturePreview.class);
        intent.putExtra("title", getString(StringIds.appearancePreviewTitle));
        intent.putExtra("image_url", ((SignatureSettingsResponse.AppearanceDesign.AllowedDesign) signatureSettings3.getAppearance().getAppearanceDesign().getAllowedDesign().get(selectedDesignIndex)).getDesignPreviewUrl());
        startActivity(intent);
    }

    /**
     * adChoice is the type flag given to showAuthenticationDialog, which is true for
     * isActiveDirectory profiles. Those profiles collect credentials in PackageSignDialog. OAUTH2
     * and OIDC providers go to the external consent flow with request code 163, and every other
     * provider goes to the consent flow with 161; onActivityResult finishes both.
     */
    private void onAuthDialogChoice(boolean adChoice, String provider, DialogInterface dialog, int which) {
        if (adChoice) {
            showPasswordDialog();
        } else if (provider.equals("OAUTH2") || provider.equals("OIDC")) {
            startOAuthLogin(oauth2Url, scope, oauthResource, appId, this.provider);
        } else {
            startPasswordLogin(appId, this.provider, tenantId);
        }

    }

    /**
     * Request code 161 makes onActivityResult read the stored provider token, but only for the two
     * provider values it checks there. Any other provider returning on 161 leaves the flow without
     * a signing call.
     */
    private void startPasswordLogin(String appId, String provider, String tnId) {
        OAuthConsentLauncher.startOAuthConsent(
                this,
                161,
                appId,
                provider,
                null,
                tnId
        );
    }

    /**
     * Request code 163 brings the stored "CODE_OAUTH_2" value back as the signing token in
     * onActivityResult. The OAuth URL, scope and resource come from the profile chosen in
     * updateAuthenticationState.
     */
    private void startOAuthLogin(String oauth2url, String scope, String oauthresource, String clientId, String provider) {
        OAuthConsentLauncher.startExternalOAuthConsent(
                this,
                163,
                oauth2url,
                scope,
                clientId,
                provider,
                null,
                oauthresource
        );
    }

    /**
     * Reloads account detail for a pending REMOTE_AUTHORISATION signature. A failure is routed to
     * handleUnauthorized.
     */
    private void requestRemoteAuthorisation() {
        AccountManager.getInstance().loadAccountDetail(this, this::handleUnauthorized);
    }

    /**
     * Chooses one of three revoke requests from the AppConfig flags, checked in order, so the
     * first true flag wins. Each runs on the thread pool with its progress dialog suppressed, and
     * onSigningSuccess does not wait for it.
     */
    private void revokeAccessToken() {
        if (AppConfig.isAnalyticsEnabled()) {
            CSCRevokeTokenAuthTask authTask = new CSCRevokeTokenAuthTask(this);
            authTask.setDialogWillShow(false);
            authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CSCRevokeTokenAuthRequest());
        } else if (AppConfig.isLogEnabled()) {
            SHRevokeTokenTask authTask = new SHRevokeTokenTask(this);
            authTask.setDialogWillShow(false);
            authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SHRevokeTokenRequest());
        } else {
            CSCRevokeTokenTask authTask = new CSCRevokeTokenTask(this);
            authTask.setDialogWillShow(false);
            authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CSCRevokeTokenRequest());
        }
    }

    /**
     * Only "signature" fields get an appearance spinner. The row becomes visible unless the field
     * is INVISIBLE, yet the spinner is still built, so signDocument still sends a design name.
     * defaultIndex is the position of the design whose name equals the settings' default design.
     * It stays 0 when no design matches, and if two match the later one wins.
     */
    private void setupAppearanceSpinner() {
        if (fieldType.equalsIgnoreCase("signature")) {
            if (!"INVISIBLE".equalsIgnoreCase(digitalSignatureField.getDisplay())) {
                findViewById(ResourceIds.appearanceLayout).setVisibility(View.VISIBLE);
            }

            int defaultIndex = 0;
            ArrayList<String> designTypes = new ArrayList<>();
            for (int i = 0; i < signatureSettings3.getAppearance().getAppearanceDesign().getAllowedDesign().size(); i++) {
                SignatureSettingsResponse.AppearanceDesign.AllowedDesign design = (SignatureSettingsResponse.AppearanceDesign.AllowedDesign) signatureSettings3.getAppearance().getAppearanceDesign().getAllowedDesign().get(i);
                switch (design.getDesignName()) {
                    case "HAND_SIGNATURE":
                        designTypes.add(getString(StringIds.handSignatureDesign));
                        break;
                    case "DETAILED_SIGNATURE":
                        designTypes.add(getString(StringIds.detailedSignatureDesign));
                        break;
                    case "COMPANY_LOGO":
                        designTypes.add(getString(StringIds.companyLogoDesign));
                        break;
                    default:
                        designTypes.add(design.getDesignName());
                        break;
                }
                if (signatureSettings3.getAppearance().getAppearanceDesign().getDefaultDesign().getDesignName().equals(design.getDesignName())) {
                    defaultIndex = i;
                }
            }

            ArrayAdapter<String> aa = new TextSpinnerAdapter(this, LayoutIds.spinnerItem, designTypes);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            appearanceSpinner = findViewById(ResourceIds.appearanceSpinner);
            appearanceSpinner.setAdapter(aa);
            appearanceSpinner.setSelection(defaultIndex);
            appearanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Kept for openSignaturePreview. toDesignName reads the spinner's selected
                    // label directly instead.
                    selectedDesignIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ImageView appearancePreview = findViewById(ResourceIds.appearancePreview);
            appearancePreview.setOnClickListener(v -> openSignaturePreview(v));
            SdkUtils.setImageColorFilter(appearancePreview, DocumentManager.getLevelOneColor(), this);
        }
    }

    /**
     * Reads the digital-signature field from the intent. All server-dependent setup is skipped
     * when no signing server was stashed. The ELECTRONIC_SIGNATURE check at the end runs either
     * way and reads element 0 of the field's level-of-assurance list.
     */
    private void initSignatureField() {
        digitalSignatureField = (GetDocumentFieldsResponse.DigitalSignature) getIntent().getSerializableExtra("field_response");
        setToolbarTitle(getString(StringIds.signatureTitle).toUpperCase());
        if (signingServer != null) {
            // The default method decides the initial preview. For "draw" nothing is set up here,
            // and onCreate opens the editor at the end.
            defaultMethod = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();
            serverName = signingServer.getInfo().getName();
            // An INVISIBLE field shows only the placeholder layout. openSignatureEditor also
            // refuses to open for such a field.
            if (digitalSignatureField.getDisplay() != null && digitalSignatureField.getDisplay().equalsIgnoreCase("INVISIBLE")) {
                drawLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                invisibleLayout.setVisibility(View.VISIBLE);
            } else {
                drawLayout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.VISIBLE);
                invisibleLayout.setVisibility(View.GONE);
            }

            allowedMethods = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
            // UPLOAD shows the stored upload image when a URL exists. TEXT shows the configured
            // text in the text view and clears drawnAsImage, so getSignatureImageData encodes the
            // text view.
            if ("UPLOAD".equals(defaultMethod)) {
                if (signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null)
                    imageLoader.displayImageWithListener(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), imageSignature, this, false, imageLoadCallback);
                imageSignature.setVisibility(View.VISIBLE);
                textSignature.setVisibility(View.GONE);
            } else if ("TEXT".equals(defaultMethod)) {
                imageSignature.setVisibility(View.INVISIBLE);
                textSignature.setDrawingCacheEnabled(true);
                textSignature.setText(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getTextValue());
                drawnAsImage = false;
            }

            // Each selection recomputes keyProtection, the authentication flags and the row
            // visibility. Changing capacity can therefore switch between password, login and
            // no-password signing.
            if (signingServer.getInfo().getProvider().equals("ADSS_SERVER")) {
                isCsc = false;
                capacitySpinner = findViewById(ResourceIds.capacitySpinner);
                capacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedCapacityIndex = position;
                        keyProtection = getKeyProtectionAt(selectedCapacityIndex);
                        updateAuthenticationState();
                        applySignatureFieldVisibility();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                if (fieldType.equalsIgnoreCase("signature")) {
                    ArrayList<String> capacityNames = new ArrayList<>();
                    int defaultIndex = 0;
                    // Cleared before rebuilding so spinner positions stay aligned with list
                    // positions. levelOfAssuranceByName is keyed by name, so re-adding an entry
                    // overwrites it.
                    capacities.clear();
                    // select the capacity marked as default, otherwise the first one

                    if (signingServer != null && signingServer.getCapacities() != null) {
                    // Keeps only capacities whose level of assurance the field lists. For example,
                    // with capacities A (not default) and B (default) both supported, the names
                    // are [A, B] and defaultIndex ends at 1. With neither marked default it stays
                    // 0, and if both are marked default the later one wins.
                    for (int i = 0; i < this.signingServer.getCapacities().length; i++) {
                        String levelOfAssurance = this.signingServer.getCapacities()[i].getLevelOfAssurance();
                        if (isLevelOfAssuranceSupported(levelOfAssurance)) {
                            levelOfAssuranceByName.put(this.signingServer.getCapacities()[i].getName(), levelOfAssurance);
                            capacityNames.add(this.signingServer.getCapacities()[i].getName());
                            capacities.add(this.signingServer.getCapacities()[i]);
                            // update only if the default not already found
                            if (!defaultCapacityFound) {
                                defaultIndex = 0;
                            }
                            if (this.signingServer.getCapacities()[i].isDefault()) {
                                defaultIndex = capacityNames.size() - 1;
                                defaultCapacityFound = true;
                            }

                        }
                    }
                    }

                    // The capacity row is shown only when at least one supported capacity remains.
                    if (signingServer != null && !capacities.isEmpty()) {
                        findViewById(ResourceIds.capacityLayout).setVisibility(View.VISIBLE);
                    }

                    ArrayAdapter<String> aa = new TextSpinnerAdapter(this, LayoutIds.spinnerItem, capacityNames);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    capacitySpinner.setAdapter(aa);
                    // The spinner opens on the default capacity. onCreate also applies
                    // getKeyProtectionAt for selectedCapacityIndex directly after this setup.
                    capacitySpinner.setSelection(defaultIndex);
                }
            } else if (signingServer.getInfo().getProvider().equals("CSC_SERVER")) {
                // On a CSC server the capacity row lists AppConfig's allowed hosts, and
                // requestCredentialsInfo stores the chosen entry as the AppConfig platform.
                // capacities stays empty, so getKeyProtectionAt returns "" for this server.
                isCsc = true;
                findViewById(ResourceIds.capacityLayout).setVisibility(View.VISIBLE);
                capacitySpinner = findViewById(ResourceIds.capacitySpinner);
                ArrayAdapter<String> aa = new TextSpinnerAdapter(this, LayoutIds.spinnerItem, AppConfig.getAllowedHosts());
                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                capacitySpinner.setAdapter(aa);
                capacitySpinner.setSelection(0);
                applySignatureFieldVisibility();
            }
            setupAppearanceSpinner();
        }

        // A field whose first level of assurance is ELECTRONIC_SIGNATURE hides the password,
        // reason, contact and capacity rows. isElectronicSignature later makes
        // handleVerificationResponse finish without the PENDING check. The default-method setup is
        // repeated here because it also has to run when no signing server was stashed.
        if (digitalSignatureField.getListLevelOfAssurance()[0].equals("ELECTRONIC_SIGNATURE")) {
            isElectronicSignature = true;
            findViewById(ResourceIds.passwordLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.signingReasonLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.contactInfoLayout).setVisibility(View.GONE);
            findViewById(ResourceIds.capacityLayout).setVisibility(View.GONE);

            defaultMethod = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();
            allowedMethods = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
            if ("UPLOAD".equals(defaultMethod)) {
                if (signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null)
                    imageLoader.displayImageWithListener(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), imageSignature, this, false, imageLoadCallback);
                imageSignature.setVisibility(View.VISIBLE);
                textSignature.setVisibility(View.GONE);
            } else if ("TEXT".equals(defaultMethod)) {
                imageSignature.setVisibility(View.INVISIBLE);
                textSignature.setDrawingCacheEnabled(true);
                textSignature.setText(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getTextValue());
                drawnAsImage = false;
            }
        }
    }

    /**
     * Loads the profile, provider, mechanism and OAuth values from the authentication block that
     * matches keyProtection. USER_PASSWORD reads the primary and secondary entries, while
     * SYSTEM_PASSWORD and NO_PASSWORD read the mobile entries. isActiveDirectory is reset on every
     * call. authSigningEnabled is written only when the user has a signing-authentication block,
     * and otherwise keeps its earlier value until a secondary profile forces it true.
     */
    private void updateAuthenticationState() {
        isActiveDirectory = false;
        if (signingServer != null) {
            if (keyProtection.equalsIgnoreCase("USER_PASSWORD")) {
                profileName = signingServer.getAuthentications().getUserPassword().getPrimary().getProfileName();
                String secondaryProfile = signingServer.getAuthentications().getUserPassword().getSecondary();
                provider = signingServer.getAuthentications().getUserPassword().getPrimary().getProvider();
                authMechanism = signingServer.getAuthentications().getUserPassword().getPrimary().getAuthenticationMechanism();

                appId = signingServer.getAuthentications().getUserPassword().getPrimary().getAppId();
                oauth2Url = signingServer.getAuthentications().getUserPassword().getPrimary().getOAuth2Url();
                scope = signingServer.getAuthentications().getUserPassword().getPrimary().getScope();
                oauthResource = signingServer.getAuthentications().getUserPassword().getPrimary().getOAuthResource();
                tenantId = signingServer.getAuthentications().getUserPassword().getPrimary().getTenantId();
                primaryProfileName = signingServer.getAuthentications().getUserPassword().getPrimary().getProfileName();


                if (loggedInUser != null && loggedInUser.getAuthentications() != null
                        && loggedInUser.getAuthentications().getAuthenticationSigning() != null) {
                    authSigningEnabled = loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled();
                }
                // For example, profile "Active Directory" with secondary "NO_PASSWORD" and user
                // signing disabled gives hasPassword true, isActiveDirectory true and
                // authSigningEnabled false. The sign action then shows the authentication dialog
                // with the directory text.
                hasPassword = profileName != null && !profileName.isEmpty() && !profileName.equalsIgnoreCase("NO_PASSWORD");
                if (!authSigningEnabled) {
                    // enable auth-signing if a secondary profile is configured in signing settings.
                    if (secondaryProfile != null && !secondaryProfile.isEmpty() && !secondaryProfile.equalsIgnoreCase("NO_PASSWORD")) {
                        authSigningEnabled = true;
                    }
                }
                if (hasPassword && profileName.equalsIgnoreCase("Active Directory")) {
                    isActiveDirectory = true;
                }
            } else if (keyProtection.equalsIgnoreCase("SYSTEM_PASSWORD")) {
                profileName = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getProfileName();
                String secondaryProfile = signingServer.getAuthentications().getSystemPassword().getSecondaryMobile();
                provider = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getProvider();
                authMechanism = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getAuthenticationMechanism();

                appId = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getAppId();
                oauth2Url = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getOAuth2Url();
                scope = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getScope();
                oauthResource = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getOAuthResource();
                tenantId = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getTenantId();
                primaryProfileName = signingServer.getAuthentications().getSystemPassword().getPrimaryMobile().getProfileName();


                if (loggedInUser != null && loggedInUser.getAuthentications() != null
                        && loggedInUser.getAuthentications().getAuthenticationSigning() != null) {
                    authSigningEnabled = loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled();
                }
                hasPassword = profileName != null && !profileName.isEmpty() && !profileName.equalsIgnoreCase("NO_PASSWORD");
                if (!authSigningEnabled) {
                    // enable auth-signing if a secondary profile is configured in signing settings.
                    if (secondaryProfile != null && !secondaryProfile.isEmpty() && !secondaryProfile.equalsIgnoreCase("NO_PASSWORD")) {
                        authSigningEnabled = true;
                    }
                }
                if (hasPassword && profileName.equalsIgnoreCase("Active Directory")) {
                    isActiveDirectory = true;
                }
            } else if (keyProtection.equalsIgnoreCase("NO_PASSWORD")) {
                profileName = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getProfileName();
                String secondaryProfile = signingServer.getAuthentications().getNoPassword().getSecondaryMobile();
                provider = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getProvider();
                authMechanism = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getAuthenticationMechanism();

                appId = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getAppId();
                oauth2Url = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getOAuth2Url();
                scope = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getScope();
                oauthResource = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getOAuthResource();
                tenantId = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getTenantId();
                primaryProfileName = signingServer.getAuthentications().getNoPassword().getPrimaryMobile().getProfileName();

                if (loggedInUser != null && loggedInUser.getAuthentications() != null
                        && loggedInUser.getAuthentications().getAuthenticationSigning() != null) {
                    authSigningEnabled = loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled();
                }
                hasPassword = profileName != null && !profileName.isEmpty() && !profileName.equalsIgnoreCase("NO_PASSWORD");
                if (!authSigningEnabled) {
                    // enable auth-signing if a secondary profile is configured in signing settings.
                    if (secondaryProfile != null && !secondaryProfile.isEmpty() && !secondaryProfile.equalsIgnoreCase("NO_PASSWORD")) {
                        authSigningEnabled = true;
                    }
                }
                // In this branch the directory test looks at the provider value "ACTIVE_DIRECTORY"
                // instead of the profile name used in the two branches above.
                if (hasPassword && provider.equalsIgnoreCase("ACTIVE_DIRECTORY")) {
                    isActiveDirectory = true;
                }
            } else if (keyProtection.equalsIgnoreCase("REMOTE_AUTHORISATION")) {
                // Remote authorisation needs no password and no OTP dialog. The provider, profile
                // and OAuth fields keep whatever an earlier selection left in them.
                hasPassword = false;
                authSigningEnabled = false;
            }
            // Runs for every key protection, including "", so the credentials carry the primary
            // profile name from the most recent branch that set it.
            signingAuthentication.setProfileName(primaryProfileName);
        } else if (digitalSignatureField != null && digitalSignatureField.getListLevelOfAssurance() != null &&
                digitalSignatureField.getListLevelOfAssurance()[0].equals("ELECTRONIC_SIGNATURE")) {
            // Without a signing server, only an electronic-signature field takes its
            // authSigningEnabled value from the user.
            if (loggedInUser != null && loggedInUser.getAuthentications() != null
                    && loggedInUser.getAuthentications().getAuthenticationSigning() != null) {
                authSigningEnabled = loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled();
            }
        }
    }

    /**
     * Reuses the capacity row for witnesses by relabelling it and binding witnessSpinner to the
     * same spinner view. Only NO_PASSWORD capacities from every server are offered, since the
     * witness signs without a password. The default position is found by name with indexOf, and
     * witnessCapacityServers records which server each name belongs to.
     */
    private void setupWitnessSpinner() {
        TextView textView = findViewById(ResourceIds.capacityLabel);
        textView.setText(getString(StringIds.witnessCapacityLabel));
        witnessSpinner = findViewById(ResourceIds.capacitySpinner);
        SignatureSettingsResponse.Server.SigningServer[] servers = signatureSettings3.getSignature().getSigningServers();
        if (servers != null && servers.length > 0) {
            ArrayList<String> capacityNames = new ArrayList<>();
            String defaultCapacityName = "";
            for (SignatureSettingsResponse.Server.SigningServer server : servers) {
                if (server.getCapacities() != null && server.getCapacities().length > 0) {
                    for (int i = 0; i < server.getCapacities().length; i++) {
                        SignatureSettingsResponse.Capacities capacity = server.getCapacities()[i];
                        if (capacity.getKeyProtection().equalsIgnoreCase("NO_PASSWORD")) {
                            if (capacity.isDefault()) {
                                defaultCapacityName = capacity.getName();
                            }
                            witnessCapacityServers.put(capacity.getName(), server.getInfo().getName());
                            capacityNames.add(capacity.getName());
                        }
                    }
                }
            }

            // With servers configured but no NO_PASSWORD capacity, the row is hidden. The adapter
            // is still set, so witnessSpinner has no selected item and the signing calls skip it.
            if (capacityNames.isEmpty()) {
                findViewById(ResourceIds.capacityLayout).setVisibility(View.GONE);
            } else {
                findViewById(ResourceIds.capacityLayout).setVisibility(View.VISIBLE);
            }
            ArrayAdapter<String> aa = new TextSpinnerAdapter(this, LayoutIds.spinnerItem, capacityNames);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            int defaultIndex = capacityNames.indexOf(defaultCapacityName);
            witnessSpinner.setAdapter(aa);
            witnessSpinner.setSelection(defaultIndex, true);
        } else {
            findViewById(ResourceIds.capacityLayout).setVisibility(View.GONE);
        }
    }

    /**
     * The title replaces the "$" in the resource string with profileName. The message replaces its
     * "$" with a provider display name: the directory text when type is true, or the matching text
     * for each provider constant. An unlisted provider leaves the "$" in place. Proceed runs
     * onAuthDialogChoice with the provider copied here.
     */
    private void showAuthenticationDialog(boolean type) {
        String title = getString(StringIds.authenticationTitle).replace("$", profileName); // title for dialog.
        String provider = this.provider;
        String message = getString(StringIds.authenticationMessage);
        if (type) {
            message = message.replace("$", "Active Directory");
        } else if (provider.equalsIgnoreCase("AZURE_ACTIVE_DIRECTORY")) {
            message = message.replace("$", "Azure Active Directory");
        } else if (provider.equalsIgnoreCase("OFFICE_365")) {
            message = message.replace("$", "Microsoft Office 365");
        } else if (provider.equalsIgnoreCase("OAUTH2")) {
            message = message.replace("$", "OAuth 2.0");
        } else if (provider.equalsIgnoreCase("OIDC")) {
            message = message.replace("$", "OIDC");
        }
        DialogUtils.showAlertDialog(
                this,
                title.toUpperCase(),
                message,
                false,
                getString(StringIds.cancel),
                getString(StringIds.proceed),
                (dialog, which) -> onAuthDialogChoice(type, provider, dialog, which)
        );
    }

    /**
     * Counts this document's initials that belong to the signer's order and are still
     * "UN_PROCESSED", and stops at two. For example, with initials at orders [1, 2, 1], all
     * unprocessed, and signing order 1, the count reaches 2 and the result is true. A document
     * missing from the map returns false and leaves multipleInitials unchanged.
     */
    private boolean hasUnprocessedInitials(HashMap<String, GetDocumentFieldsResponse> fieldHashMap, String docId) {
        int signingOrder = getSigningOrder2();
        int count = 0;
        if (fieldHashMap.containsKey(docId)) {
            GetDocumentFieldsResponse fields = fieldHashMap.get(docId);
            for (int i = 0; i < fields.getInitials().size(); i++) {
                if (((GetDocumentFieldsResponse.Initial) fields.getInitials().get(i)).getOrder() == signingOrder) {
                    if (((GetDocumentFieldsResponse.Initial) fields.getInitials().get(i)).getProcessStatus().equals("UN_PROCESSED")) {
                        count++;
                        if (count >= 2) {
                            multipleInitials = true;
                            break;
                        } else {
                            multipleInitials = false;
                        }
                    }
                }
            }
        }
        if (count >= 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens PasswordDialog in "pin" or "otp" mode with the server-provided description and input
     * format, after removing any copy with the same tag. The same dialog serves both steps of the
     * PIN-plus-OTP sequence in handleCredentialsInfo.
     */
    private void showOtpDialog(String authType, String s, String formats) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialog = new PasswordDialog();
        Bundle args = new Bundle();
        args.putString("auth_type", authType);
        args.putString("description", s);
        args.putString("auth_field_type", formats);
        dialog.setArguments(args);
        Fragment prev = getFragmentManager().findFragmentByTag(PasswordDialog.class.getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, PasswordDialog.class.getCanonicalName());
    }

    /**
     * The name field is editable only for isActiveDirectory profiles, and the extra layout is
     * hidden for custom capacities, which authenticatePassword treats as already authorised.
     */
    private void showPasswordDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        final PackageSignDialog d = new PackageSignDialog();
        d.setPositiveButtonText(getString(StringIds.sign));
        d.setNameEditable(isActiveDirectory);
        d.setHideLayout(isCustom);

        Fragment prev = getFragmentManager().findFragmentByTag(PackageSignDialog.class.getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        d.show(ft, PackageSignDialog.class.getCanonicalName());
    }

    /**
     * Builds the signing request from the current screen state and runs it. The first string
     * parameter, though named packageID, receives a document id from every caller, beside the
     * package id from workflowDetails. Reason, location and contact are included only while their
     * rows are visible, so applySignatureFieldVisibility and the ELECTRONIC_SIGNATURE setup decide
     * what gets sent.
     */
    private void signDocument(String packageID, String fieldName) {
        SignDocument signDocument = new SignDocument(workflowDetails.getPackageId(), packageID, fieldName, signatureImage);

        // A password profile outside the directory case sends the password from PackageSignDialog.
        // In the directory case no password is sent, because the credentials went through the
        // login task. Without a password profile the passwordInput text is sent, and it may be
        // empty.
        if (hasPassword) {
            // password might be user password or active directory.
            if (!isActiveDirectory) {
                signDocument.setPassword(password);
            }
        } else {
            signDocument.setPassword(passwordInput.getText().toString());
        }

        if (findViewById(ResourceIds.signingReasonLayout).getVisibility() == View.VISIBLE) {
            signDocument.setReason(reason);
        }

        if (findViewById(ResourceIds.signingLocationLayout).getVisibility() == View.VISIBLE) {
            signDocument.setLocation(signatureSettings3.getSignature().getSigningLocation());
        }

        if (findViewById(ResourceIds.contactInfoLayout).getVisibility() == View.VISIBLE) {
            signDocument.setContactInfo(signatureSettings3.getSignature().getContactInformation());
        }

        if (otp != null) {
            signDocument.setOtp(otp);
        }

        if (appearanceSpinner != null) {
            signDocument.setAppearanceDesign(toDesignName((String) appearanceSpinner.getSelectedItem()));
        }

        if (capacitySpinner != null && capacitySpinner.getSelectedItem() != null) {
            signDocument.setSigningCapacity((String) capacitySpinner.getSelectedItem());
        }

        // A selected witness capacity overrides serverName with that capacity's server. Because
        // the field keeps the value, a later showSigningDialog sees it already set.
        if (witnessSpinner != null && witnessSpinner.getSelectedItem() != null) {
            String capacityName = witnessSpinner.getSelectedItem().toString();
            serverName = witnessCapacityServers.get(capacityName);
            signDocument.setWitnessSigningCapacity(capacityName);
        }

        if (serverName != null) {
            signDocument.setServerName(serverName);
        }

        // For "signature" fields the typed contact input replaces the settings value set above,
        // even when the contact row is hidden.
        if (fieldType.equalsIgnoreCase("signature")) {
            signDocument.setContactInfo(((EditText) findViewById(ResourceIds.contactInfoInput)).getText().toString());
        }

        signDocument.setAuthentication(signingAuthentication);
        SignDocumentTask dt = new SignDocumentTask(this);
        dt.execute(signDocument);
    }

    /**
     * Starts only after all pending requests have reported, that is when the request count equals
     * currentIndex. Both counters are reset before retryAuthentication, so a late duplicate call
     * does not sign twice.
     */
    @Override
    public void startSigningFlow(boolean fromDialog, boolean isAppearance) {
        if (getRequestCount() == currentIndex) { // all requests have come, let's start signing
            currentIndex = 0;
            setRequestCount(0);
            retryAuthentication();
        }
    }

    /**
     * Refreshes an expired token first, then asks for the signing status. Together with
     * handleSigningStatus this forms a polling loop.
     */
    private void checkSigningStatus() {
        long tokenExpireTimeLong = AppSettings2.getLong("expires_in", 0L);
        if (SdkUtils.isExpired(tokenExpireTimeLong)) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    fetchSigningStatus();
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            fetchSigningStatus();
        }
    }

    /**
     * Always queries the digital-signature field, whichever field type opened the screen.
     */
    private void fetchSigningStatus() {
        SigningStatus verification = new SigningStatus(workflowDetails.getPackageId(), digitalSignatureField.getDocumentID(), digitalSignatureField.getFieldName());
        SigningStatusTask dt = new SigningStatusTask(this);
        dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verification);
    }

    /**
     * Stores the SAD returned by authorization through AppConfig.setFtpUrl. The sandbox path and
     * signDocumentSad read it back with getFtpUrl. In sandbox mode, set when
     * onCredentialsInfoLoaded sees SCAL "2", the hash is signed with that SAD and only the first
     * returned signature is embedded.
     */
    public void onCredentialsAuthorized(AuthorizeCredentialsResponse response) {
        AppConfig.setFtpUrl(response.getSad());
        if (AppConfig.isSandboxMode()) {
            SignatureSignHashTask signatureSignHashTask = new SignatureSignHashTask(this);
            List<String> supportedLang = new ArrayList<>();
            supportedLang.add(AppConfig.getAppVersion());
            signatureSignHashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new SignatureSignHashRequest(AppConfig.getPlatform(),
                            AppConfig.getFtpUrl(), supportedLang,
                            AppConfig.getDeviceId(), AppConfig.getLocale(), ""));
        } else {
            signDocumentSad();
        }
    }

    /**
     * An expired, revoked or suspended certificate (compared ignoring case) stops the flow with an
     * error dialog. Any other status, or none, continues.
     */
    public void onCredentialsInfoLoaded(CredentialsInfoResponse response) {
        if (response.getCert().getStatus() != null && !response.getCert().getStatus().isEmpty()) {
            String status = response.getCert().getStatus();
            if (status.equalsIgnoreCase("expired")) {
                DialogUtils.showErrorDialog(this, getString(StringIds.certificateExpired));
                return;
            } else if (status.equalsIgnoreCase("revoked")) {
                DialogUtils.showErrorDialog(this, getString(StringIds.certificateRevoked));
                return;
            }else if (status.equalsIgnoreCase("suspended")) {
                DialogUtils.showErrorDialog(this, getString(StringIds.certificateSuspended));
                return;
            }
        }

        //store the key's first algorithm
        if (response.getKey().getAlgo() != null
                && response.getKey().getAlgo().length > 0) {
            // Only the first key algorithm is kept, through AppConfig.setLocale. The hash and SAD
            // requests read it back with getLocale.
            AppConfig.setLocale(response.getKey().getAlgo()[0]);
        }

        //store the certificate chain
        AppConfig.setSupportedLanguages(response.getCert().getCertificates());
        // SCAL "2" turns sandbox mode on and computes the document hash before authorization. Any
        // other value, including null, goes straight to handleCredentialsInfo.
        if (response.getScal() != null && response.getScal().equals("2")) {
            AppConfig.setSandboxMode(true);
            // The reason passed to the constructor is set a second time only while the reason row
            // is visible. Location, contact and appearance follow the same visibility rules as
            // signDocument.
            GetDocumentHashRequest getDocumentHashRequest = new GetDocumentHashRequest(getWorkflowDetails().getPackageId(), digitalSignatureField.getDocumentID(), getFieldName(), getSignatureImageData(), reason, null, null, null, AppConfig.getLocale(), AppConfig.getClientId(), response.getCert().getCertificates());
            if (findViewById(ResourceIds.signingReasonLayout).getVisibility() == View.VISIBLE) {
                getDocumentHashRequest.setSigningReason(reason);
            }
            if (findViewById(ResourceIds.signingLocationLayout).getVisibility() == View.VISIBLE) {
                getDocumentHashRequest.setSigningLocation(signatureSettings3.getSignature().getSigningLocation());
            }

            if (findViewById(ResourceIds.contactInfoLayout).getVisibility() == View.VISIBLE) {
                getDocumentHashRequest.setContactInformation(signatureSettings3.getSignature().getContactInformation());
            }

            if (appearanceSpinner != null) {
                getDocumentHashRequest.setAppearanceDesign(toDesignName((String) appearanceSpinner.getSelectedItem()));
            }

            GetDocumentHashTask getDocumentHashTask = new GetDocumentHashTask(this, response);
            getDocumentHashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDocumentHashRequest);
        } else {
            handleCredentialsInfo(response);
        }
    }

    /**
     * Returns the field name in priority order: electronic field, then in-person field, then the
     * digital field. A hand signature built from an electronic field therefore reports the
     * electronic field's name.
     */
    public String getFieldName() {
        if (electronicSignatureField != null)
            return electronicSignatureField.getFieldName();
        else if (inPersonField != null)
            return inPersonField.getFieldName();
        else
            return digitalSignatureField.getFieldName();
    }

    /**
     * Starts the token revoke in the background before handling the result. The revoke does not
     * delay finishing the activity.
     */
    public void onSigningSuccess(VerificationResponse response) {
        revokeAccessToken();
        handleVerificationResponse(response);
    }

    /**
     * Any failure while encoding is swallowed and "" is returned. onActivityResult treats an empty
     * result as "no signature" and does not continue signing.
     */
    public String getSignatureImageData() {
        String imageData = "";
        try {
            if (drawnAsImage) {
                imageData = SdkUtils.imageViewToBase64(imageSignature);
            } else {
                imageData = SdkUtils.viewToBase64(textSignature);
            }
        } catch (Exception e) {

        }
        return imageData;
    }

    /**
     * Embeds only the first signature from the hash-signing response. A null or empty array is
     * handled as an error.
     */
    public void onSignHashSuccess(SignatureSignHashResponse response) {
        if (response.getSignatures() != null && response.getSignatures().length > 0) {
            SignEmbedSignatureRequest request = new SignEmbedSignatureRequest(getWorkflowDetails().getPackageId(), digitalSignatureField.getDocumentID(), getFieldName(), AppConfig.getBuildNumber(), AppConfig.getClientId(), response.getSignatures()[0], AppConfig.getPlatform());
            SignEmbedSignatureTask signEmbedSignatureTask = new SignEmbedSignatureTask(this);
            signEmbedSignatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            onSignHashError(response);
        }
    }

    /**
     * Falls back to the "mobile_number" intent extra when the user has no enabled signing
     * authentication.
     */
    public String getMobileNumber4() {
        if (loggedInUser == null || loggedInUser.getAuthentications() == null
                || loggedInUser.getAuthentications().getAuthenticationSigning() == null
                || !loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled()) {
            return getIntent().getStringExtra("mobile_number");
        } else {
            return loggedInUser.getAuthentications().getAuthenticationSigning().getSmsOtp().getMobileNumber();
        }
    }

    /**
     * A null result stores null under the verification key, so the caller receives RESULT_OK with
     * no response object. A recipient photo is decoded into a bitmap before the response is
     * stashed.
     */
    public void handleVerification(VerificationResponse.Verification result) {
        dismissProgress3();
        if (result == null) {
            // empty result.
            ObjectStash.getInstance().put("key_verification_response", null);
        } else {
            if (result.getRecipientPhoto() != null) {
                result.setSignerPhoto(SdkUtils.decodeBase64Bitmap(result.getRecipientPhoto()));
            }
            VerificationResponse responseObject = new VerificationResponse();
            responseObject.setVerification(result);
            responseObject.setFieldName(result.getFieldName());
            ObjectStash.getInstance().put("key_verification_response", responseObject);
        }
        // send response back to the viewer
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Any status other than "SIGNED", compared ignoring case, calls checkSigningStatus again.
     * Polling stops only on SIGNED or on a response that isSuccessResponse rejects.
     */
    public void handleSigningStatus(SigningStatusResponse response) {
        if (!SdkUtils.isSuccessResponse(response, this)) {
            dismissProgress3();
            return;
        }
        // if signed, finish; otherwise poll the status again.
        if (response.getStatus().equalsIgnoreCase("SIGNED")) {
                hasToCallVerification = true;
                ObjectStash.getInstance().put("key_has_to_call_verification", hasToCallVerification);
            setResult(RESULT_OK);
            finish();
        } else {
            checkSigningStatus();
        }
    }

    /**
     * Called with a response after directory login, and with null from the OAuth results in
     * onActivityResult. A response sets the identifier to "name - (email)", for example user "A"
     * with email "B" gives "A - (B)", and clears the token. A null argument keeps the token
     * onActivityResult just stored. Both cases then sign the digital field, or open the OTP dialog
     * when authSigningEnabled.
     */
    public void onAccountDetail(GetAccountDetailResponse response) {
        if (response != null) {
            String userEmail = response.getUserName() + " - (" + response.getUserEmail() + ")";
            signingAuthentication.setUserIdentifier(userEmail);
            signingAuthentication.setToken("");
        }
        dismissProgress3();
        if (authSigningEnabled) {
            showSigningDialog();
        } else {
            startSigning(digitalSignatureField.getDocumentID(), digitalSignatureField.getFieldName());
        }
    }

    /**
     * Reads the reason from whichever control the settings' selection uses. An unknown selection,
     * or missing signature settings (an empty selection), gives null.
     */
    public String getSigningReason2() {
        String reason;
        String signingReasonSelection = "";
        if (signatureSettings3.getSignature() != null) {
            signingReasonSelection = signatureSettings3.getSignature().getSigningReason().getSelection();
        }
        switch (signingReasonSelection) {
            case "fixed":
                reason = fixedReason.getText().toString();
                break;
            case "user_defined":
                reason = userReason.getText().toString();
                break;
            case "pre_defined":
                reason = (String) reasonSpinner.getSelectedItem();
                break;
            default:
                reason = null;
        }
        return reason;
    }

    /**
     * Returns the position of the last list entry equal (ignoring case) to the configured reason
     * value, or 0 when none matches.
     */
    public int getDefaultReasonIndex() {
        int index = 0;
        for (int i = 0; i < signatureSettings3.getSignature().getSigningReason().getList().length; i++) {
            if (signatureSettings3.getSignature().getSigningReason().getList()[i].equalsIgnoreCase(signatureSettings3.getSignature().getSigningReason().getValue())) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The logged-in user's email when that user has enabled signing authentication, and the stored
     * account email otherwise.
     */
    public String getUserEmail2() {
        String userEmail;
        if (loggedInUser == null || loggedInUser.getAuthentications() == null
                || loggedInUser.getAuthentications().getAuthenticationSigning() == null
                || !loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled()) {
            userEmail = AccountHelper.getAccountDetail(this).getUserEmail();
        } else {
            userEmail = loggedInUser.getUserEmail();
        }
        return userEmail;
    }

    private ProgressDialog progressDialog;

    /**
     * Skipped once the activity is finishing or destroyed. Only the dialog created by
     * showProgressDialog is closed here.
     */
    public void dismissProgress3() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the editor with request code 2, which onActivityResult handles. INVISIBLE fields never
     * open it: signature fields in every case, and electronic and in-person fields only for
     * witnesses. An unrecognised field type opens the editor without a field.
     */
    public void openSignatureEditor(String method) {
        Intent intent = new Intent(this, SignatureEditor.class);
        intent.putExtra("field_type", fieldType);
        intent.putExtra("workflow_details", workflowDetails);
        intent.putExtra("signature_method", method);
        intent.putExtra("signature_text", signatureText);

        switch (fieldType) {
            case "electronic_signature":
                if ("INVISIBLE".equalsIgnoreCase(electronicSignatureField.getDisplay()) && isWitness) {
                    return;
                }
                intent.putExtra("field_response", electronicSignatureField);
                break;
            case "in_person":
                if ("INVISIBLE".equalsIgnoreCase(inPersonField.getDisplay()) && isWitness) {
                    return;
                }
                intent.putExtra("field_response", inPersonField);
                break;
            case "signature":
                if ("INVISIBLE".equalsIgnoreCase(digitalSignatureField.getDisplay())) {
                    return;
                }
                intent.putExtra("field_response", digitalSignatureField);
                break;
            case "initial":
                intent.putExtra("field_response", initialField);
                break;
            case "hand_signature":
                intent.putExtra("field_response", handSignatureField);
                break;
        }
        startActivityForResult(intent, 2);
    }

    /**
     * The token is refreshed first when "expires_in" says it has expired. A failed refresh goes to
     * handleUnauthorized and nothing is signed.
     */
    public void checkTokenAndSign(final String packageID, final String fieldName) {
        // The refresh, then act, pattern here is repeated in checkSigningStatus and fillInitials,
        // each calling its own action from onSuccess.
        long tokenExpireTimeLong = AppSettings2.getLong("expires_in", 0L);
        if (SdkUtils.isExpired(tokenExpireTimeLong)) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    signDocument(packageID, fieldName);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            signDocument(packageID, fieldName);
        }
    }

    /**
     * Prefers the server's error description and falls back to the generic failure text when it is
     * null or empty.
     */
    public void onAuthenticationError(AuthenticationResponse error) {
        dismissProgress3();
        if (error != null && error.getErrorDescription() != null && !error.getErrorDescription().isEmpty()) {
            DialogUtils.showErrorDialog(this, error.getErrorDescription());
        } else {
            DialogUtils.showErrorDialog(this, getString(StringIds.authenticationFailed));
        }
    }

    /**
     * The progress dialog shown here is the one dismissProgress3 closes. The task's own dialog is
     * turned off so that only one appears. The account detail is loaded with the OTP token and not
     * saved to preferences.
     */
    public void fetchAccountDetail(String otpToken) {
        showProgressDialog();
        GetAccountDetail getAccountDetail = new GetAccountDetail();
        getAccountDetail.setOtpToken(otpToken);
        GetAccountDetailTask dt = new GetAccountDetailTask(this);
        dt.setDontSaveToPreferences(true);
        dt.setShowProgressDialog(false);
        dt.execute(getAccountDetail);
    }

    /**
     * When form fields were edited, they are filled first through fillAllFormFields. That path
     * does not receive documentId or fieldName, and checkTokenAndSign is not called here.
     */
    public void startSigning(String documentId, String fieldName) {
        if (hasFillableFields() && formFieldsEdited) {
            fillAllFormFields(false, true, false);
        } else {
            checkTokenAndSign(documentId, fieldName);
        }
    }

    /**
     * The reason is re-read first, since the user may have changed it while the dialog was open.
     * For a signature, the directory case loads account detail with the token, then signing
     * authentication opens the OTP dialog, and otherwise signing starts. In-person fields always
     * open the OTP dialog. Other field types do nothing here.
     */
    public void onPasswordAuthorized(String mOtp) {
        reason = getSigningReason2();
        if ("signature".equals(fieldType)) {
            if (isActiveDirectory) {
                fetchAccountDetail(mOtp);
            } else if (authSigningEnabled) {
                showSigningDialog();
            } else {
                startSigning(digitalSignatureField.getDocumentID(), digitalSignatureField.getFieldName());
            }
        } else if ("in_person".equals(fieldType)) {
            showSigningDialog();
        }
    }

    public void showErrorDialog(String message) {
        DialogUtils.showErrorDialog(this, message);
    }

    /**
     * Asks for a remote OTP for the given credential. onOtpSent receives whether to show the OTP
     * entry dialog.
     */
    public void sendOtp(String platform) {
        SendOtpTask dt = new SendOtpTask(this, true);
        SendOtpRequest request = new SendOtpRequest(platform);
        dt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * otpFormat carries the OTP format across the PIN step. authenticatingOtp marks that the next
     * entry is the PIN with an OTP still due. sendOtp marks that this OTP must be requested
     * remotely.
     */
    private String otpFormat = "";
    private boolean authenticatingOtp;
    private boolean sendOtp = false;

    /**
     * The OTP dialog reuses the description and format saved by handleCredentialsInfo.
     */
    public void onOtpSent(boolean isPinOk3) {
        // show otp dialog if otp is also enabled.
        if (isPinOk3) {
            showOtpDialog("otp", otpDescription, otpFormat);
        }
    }

    /**
     * otpCode holds the PIN entered, if any, and the argument the OTP. The language list is sent
     * only in sandbox mode.
     */
    public void authorizeCredentials(String invalidPinMessage) {
        // The language list holds only the app version and is sent only in sandbox mode, otherwise
        // null.
        List<String> supportedLang = new ArrayList<>();
        supportedLang.add(AppConfig.getAppVersion());
        authorizeWithCredentials(AppConfig.getPlatform(), AppConfig.isSandboxMode() ? supportedLang : null, otpCode, invalidPinMessage);
    }

    /**
     * onPinEntered takes the PIN from PasswordDialog and keeps it in otpCode, which
     * authorizeCredentials sends as the PIN. When authenticatingOtp is set, the PIN-plus-OTP case
     * of handleCredentialsInfo goes on to the OTP: sendOtp decides whether to ask for a remote OTP
     * or to show the OTP dialog straight away for an offline one.
     */
    public void onPinEntered(String pin) {
        // Stored before any branch, so the PIN is present in otpCode whichever way the OTP step
        // goes.
        otpCode = pin;
        if (authenticatingOtp) {
            authenticatingOtp = false;
            if (sendOtp) { // both PIN and a remote otp are required: request the otp after the PIN
                sendOtp = false;
                sendOtp(AppConfig.getPlatform());
            } else {
                // both PIN and an offline otp are required: ask for the otp after the PIN
                showOtpDialog("otp", otpDescription, otpFormat);
            }
        } else {
            authorizeCredentials(null);
        }
    }

    /** The OTP from PasswordDialog: authorised together with the PIN kept before, if any. */
    public void onPasswordEntered(String otp) {
        // The OTP goes in as the argument that authorizeCredentials forwards last.
        authorizeCredentials(otp);
    }

    /**
     * The credential comes from the AppConfig platform set in requestCredentialsInfo. otp1 takes
     * the PIN, and the parameter named invalidPinMessage takes the OTP from the callers above. The
     * document name is looked up from the digital field.
     */
    public void authorizeWithCredentials(String platform, List<String> supportedLang, String otp1, String invalidPinMessage) {
        AuthorizeCredentials ac = new AuthorizeCredentials(this);
        AuthorizeCredentialsRequest request = new AuthorizeCredentialsRequest(platform, supportedLang, otp1, invalidPinMessage, findDocumentName(digitalSignatureField.getDocumentID()));
        ac.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * signDocument sends this value only when it is non-null.
     */
    public void setOtp(String otpCode) {
        otp = otpCode;
    }

    /**
     * Branches on the credential's authMode. "oauth2code" starts the consent screen with request
     * code 10012, which onActivityResult turns into an access-token request. "explicit" asks for a
     * PIN, an OTP or both. Any other mode authorizes at once with no PIN and no OTP.
     */
    public void handleCredentialsInfo(CredentialsInfoResponse response) {
        // first, get credential info & authorise the user
        // check if any authentication required for the certificate or not.
        if (response.getAuthMode().equals("oauth2code")) {
            // obtain an OAuth authorization code
            OAuthConsentLauncher.startCscCredentialConsent(
                    this,
                    10012,
                    AppConfig.getApiHost(),
                    AppConfig.getCdnUrl(),
                    AppConfig.getPlatform(),
                    1,
                    AppConfig.isSandboxMode() ? AppConfig.getAppVersion() : AppConfig.getDefaultKey(),
                    findDocumentName(digitalSignatureField.getDocumentID())
            );
        } else if (response.getAuthMode().equals("explicit")) {
            boolean isOtpRequired = false;
            boolean isPinRequired = false;
            // check if otp is required
            if (response.getOtp() != null
                    && response.getOtp().getPresence() != null) {
                // Presence is compared as the string "true", so any other text, or a missing
                // block, means not required.
                if (response.getOtp().getPresence().equals("true")) {
                    isOtpRequired = true;
                    otpDescription = (response.getOtp().getDescription() != null
                            && !response.getOtp().getDescription().trim().isEmpty() ?
                            response.getOtp().getDescription() : getString(StringIds.defaultOtpDescription));
                    otpFormat = response.getOtp().getFormat();
                }
            }

            // check if pin is required
            if (response.getPin() != null
                    && response.getPin().getPresence() != null) {
                if (response.getPin().getPresence().equals("true")) {
                    isPinRequired = true;
                }
            }

            // When both are required, only the PIN dialog is shown now. otpFormat and the two
            // flags carry the OTP step over to onPinEntered, which runs it after the PIN arrives.
            if (isPinRequired && isOtpRequired) {
                // ask for the pin first, then the otp.
                showOtpDialog("pin", response.getPin().getDescription() != null
                        && !response.getPin().getDescription().trim().isEmpty() ? response.getPin().getDescription() : getString(StringIds.defaultPinDescription), response.getPin().getFormat());
                otpFormat = response.getOtp().getFormat();
                authenticatingOtp = true;
                // Any OTP type other than "offline" is treated as remote and must be requested
                // first.
                if (!response.getOtp().getType().equals("offline")) {
                    // need to send request only if remote otp is enabled.
                    sendOtp = true;
                }
            } else if (isPinRequired && !isOtpRequired) {
                // take from user.
                showOtpDialog("pin", response.getPin().getDescription() != null
                        && !response.getPin().getDescription().trim().isEmpty() ? response.getPin().getDescription() : getString(StringIds.defaultPinDescription), response.getPin().getFormat());
            } else if (isOtpRequired) {
                // An offline OTP is typed in directly. A remote one is requested first, and its
                // dialog format is kept in otpFormat for later.
                if (response.getOtp().getType().equals("offline")) {
                    showOtpDialog("otp", otpDescription, response.getOtp().getFormat());
                } else {
                    otpFormat = response.getOtp().getFormat();
                    sendOtp(AppConfig.getPlatform());
                }
            }
        } else { // none
            List<String> supportedLanguage = new ArrayList<>();
            supportedLanguage.add(AppConfig.getAppVersion());
            authorizeWithCredentials(AppConfig.getPlatform(), AppConfig.isSandboxMode() ? supportedLanguage : null, null, null);
        }
    }

    /**
     * Request 56 clears the stored viewer package id whatever the result code. Only RESULT_OK
     * results are acted on, and the superclass receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(this, "onActivityResult");
        // clear the stored viewer package id
        if (requestCode == 56) {
            AppSettings2.saveString("package_id_signing_viewer", null);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 56:
                    checkSigningStatus();
                    break;
                case 2:
                    // result of the signature editor
                    Bitmap signatureBitmap = SdkUtils.loadBitmapFromFile(this, "temp_sign");
                    boolean isImage = data.getBooleanExtra("hand_signature_image", false);
                    signatureText = data.getStringExtra("hand_signature_text");
                    String filePath = data.getStringExtra("uploaded_image_path");
                    if (signatureBitmap != null && isImage) {
                        imageSignature.setImageBitmap(signatureBitmap);
                        imageSignature.setVisibility(View.VISIBLE);
                        textSignature.setVisibility(View.GONE);
                        drawnAsImage = true;
                    } else if (signatureText != null && !signatureText.isEmpty()) {
                        imageSignature.setVisibility(View.INVISIBLE);
                        textSignature.setVisibility(View.VISIBLE);
                        textSignature.setText(signatureText);
                        drawnAsImage = false;
                    } else {
                        signatureBitmap = BitmapFactory.decodeFile(filePath);
                        imageSignature.setImageBitmap(signatureBitmap);
                        imageSignature.setVisibility(View.VISIBLE);
                        textSignature.setVisibility(View.GONE);
                        drawnAsImage = true;
                    }
                    // The new signature is encoded once here and reused by the signing calls. An
                    // empty encoding stops the flow.
                    signatureImage = getSignatureImageData();
                    if (!(signatureImage == null || signatureImage.isEmpty())) {
                        // Some field types continue signing straight after the editor returns.
                        // Hand signatures always do. Electronic fields do only without enabled
                        // authentication and with the capacity row hidden, and in-person fields
                        // only with the row hidden. Initials continue unless several are pending.
                        // "signature" fields wait for the menu action.
                        switch (fieldType) {
                            case "hand_signature":
                                startSigning(handSignatureField.getDocumentID(), handSignatureField.getFieldName());
                                break;
                            case "electronic_signature":
                                if ((electronicSignatureField.getAuthentication() == null || !electronicSignatureField.getAuthentication().isEnabled()) && findViewById(ResourceIds.capacityLayout).getVisibility() != View.VISIBLE) {
                                    startSigning(electronicSignatureField.getDocumentID(), electronicSignatureField.getFieldName());
                                }
                                break;
                            case "initial":
                                if (!multipleInitials) {
                                    if (hasFillableFields()) {
                                        fillAllFormFields(false, true, false);
                                    } else {
                                        fillInitials();
                                    }
                                }
                                break;
                            case "in_person":
                                if (findViewById(ResourceIds.capacityLayout).getVisibility() != View.VISIBLE) {
                                    startSigning(inPersonField.getDocumentID(), inPersonField.getFieldName());
                                }
                                break;
                        }
                    }
                    break;
                // The stored authorization code becomes the signing token with an empty
                // identifier. onAccountDetail(null) then continues signing without overwriting
                // them.
                case 163:
                    String password = AppSettings2.getString("CODE_OAUTH_2", "");
                    signingAuthentication.setMechanism(authMechanism);
                    signingAuthentication.setToken(password);
                    signingAuthentication.setUserIdentifier("");
                    onAccountDetail(null);
                    break;
                case 161:
                    // Only the two provider values checked here continue. Their stored token
                    // becomes the signing token.
                    if (provider != null && (provider.equals("OFFICE_365") || provider.equals("AZURE_ACTIVE_DIRECTORY"))) {
                        String token = AppSettings2.getString("MICROSOFT_OAUTH_TOKEN", "");
                        signingAuthentication.setMechanism(authMechanism);
                        signingAuthentication.setToken(token);
                        signingAuthentication.setUserIdentifier("");
                        onAccountDetail(null);
                    }
                    break;
                case 1:
                    // Passes the signing response extra through ObjectStash and finishes with
                    // RESULT_OK.
                    Intent responseIntent = new Intent();
                    ObjectStash.getInstance().put("key_verification_response", data.getSerializableExtra("signing_response"));
                    setResult(RESULT_OK, responseIntent);
                    finish();
                    break;
                case 10012:
                    // The debug flag chooses which token request turns the consent's "authCode"
                    // extra into an access token. Both are tagged with the stashed signing
                    // server's name.
                    if (AppConfig.isDebugMode()) {
                        SHCSCTokenTask shcscTokenTask = new SHCSCTokenTask(this);
                        shcscTokenTask.setServerName(signingServer.getInfo().getName());
                        shcscTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SHCSCTokenRequest(AppConfig.getClientId(), data.getStringExtra("authCode"), AppConfig.getCdnUrl()));
                    } else {
                        AccessTokenTask accessTokenTask = new AccessTokenTask(this);
                        accessTokenTask.setServerName(signingServer.getInfo().getName());
                        accessTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CSCAccessTokenRequest(AppConfig.getCdnUrl(), data.getStringExtra("authCode"), AppConfig.getApiHost(), null));
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The apply-to-all switch state goes into the request, so one call can fill every pending
     * initial for this signer.
     */
    private void fillInitials() {
        long tokenExpireTimeLong = AppSettings2.getLong("expires_in", 0L);
        if (SdkUtils.isExpired(tokenExpireTimeLong)) {
            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    FillInitials fi = new FillInitials(workflowDetails.getPackageId(), initialField.getDocumentID(), initialField.getFieldName(), signatureImage, initialsSwitch.isChecked());
                    FillInitialTask ft = new FillInitialTask(PackageSigner.this);
                    ft.execute(fi);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            FillInitials fi = new FillInitials(workflowDetails.getPackageId(), initialField.getDocumentID(), initialField.getFieldName(), signatureImage, initialsSwitch.isChecked());
            FillInitialTask ft = new FillInitialTask(this);
            ft.execute(fi);
        }
    }

    /**
     * The superclass runs first, then the result is set to RESULT_CANCELED and the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. Views and stored data are loaded before the field-type switch,
        // which reads signatureSettings3 and fieldType. Key protection is derived after the
        // switch, because initSignatureField builds capacities. The reason controls come after
        // that, and a "draw" default opens the editor last.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPackageSigner);
        currentIndex = 0;

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        styleToolbar(toolbar);

        signingAuthentication = new AuthCredentials();
        imageLoader = new ImageLoader(this);

        TextView title = findViewById(ResourceIds.titleText);
        title.setText(title.getText());
        TextView subTitleTxt = findViewById(ResourceIds.subtitleText);
        subTitleTxt.setText(subTitleTxt.getText());

        // Enterprise accounts without signing reasons enabled hide the subtitle but keep its
        // space.
        if (AccountHelper.getAccountDetail(this).getServicePlan().getType().equals("ENTERPRISE") && !AccountHelper.isSigningReasonEnabled(this)) {
            subTitleTxt.setVisibility(View.INVISIBLE);
        }

        // Without a stashed server, signingServer stays null. initSignatureField then skips server
        // setup and getKeyProtectionAt returns "".
        if (ObjectStash.getInstance().contains("selected_signing_server")){
            signingServer = (SignatureSettingsResponse.Server.SigningServer) ObjectStash.getInstance().take("selected_signing_server");
        }

        TextView changeSignature =(TextView) findViewById(ResourceIds.changeSignature);
        changeSignature.setOnClickListener(v -> showSignatureMethodChooser(v));

        imageSignature = findViewById(ResourceIds.signatureImageView);
        textSignature = (AutoFitTextView) findViewById(ResourceIds.signatureTextView);

        // Uses the account's first font, or else the service plan's first font, by appending
        // ".ttf" to its name. When neither exists the default file name is kept.
        String fName = "phontphreaks.ttf";
        GetAccountDetailResponse userInfo = AppSettings2.getAccountDetails(this);
        if (userInfo != null) {
            if (userInfo.getFonts() != null && userInfo.getFonts().length > 0) {
                fName = userInfo.getFonts()[0].getName() + ".ttf";
            } else {
                if (userInfo.getServicePlan().getFonts() != null && userInfo.getServicePlan().getFonts().length > 0) {
                    fName = userInfo.getServicePlan().getFonts()[0].getName() + ".ttf";
                }
            }
        }
        Typeface typeFace = SdkUtils.loadTypeface(this, fName);

        textSignature.setTypeface(typeFace, Typeface.BOLD);

        fixedReason = findViewById(ResourceIds.fixedReason);
        userReason = findViewById(ResourceIds.userReason);
        reasonSpinner = findViewById(ResourceIds.reasonSpinner);
        passwordInput = findViewById(ResourceIds.passwordInput);
        final RelativeLayout multipleInitialsLayout = findViewById(ResourceIds.multipleInitialsLayout);
        drawLayout = findViewById(ResourceIds.drawLayout);
        textLayout = findViewById(ResourceIds.textLayout);
        invisibleLayout = findViewById(ResourceIds.invisibleLayout);
        initialsSwitch = (SwitchCompat) findViewById(ResourceIds.initialsSwitch);

        float density = getResources().getDisplayMetrics().density;

        // 1dp border around the invisible-signature layout
        int strokeWidth = (int) (density * 1 + 0.5f);
        GradientDrawable gradientDrawable = (GradientDrawable) invisibleLayout.getBackground();
        gradientDrawable.setStroke(strokeWidth, DocumentManager.getLevelEightColor());

        // The signature settings are read from a Base64 string stored under "signature_settings".
        // Most screen setup below dereferences this object without a null check.
        signatureSettings3 = (SignatureSettingsResponse) SdkUtils.deserializeFromBase64(AppSettings2.getString("signature_settings", ""));
        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        fieldsByDocumentId = (HashMap<String, GetDocumentFieldsResponse>) getIntent().getSerializableExtra("document_fields");
        fieldType = getIntent().getStringExtra("field_type");
        isWitness = getIntent().getBooleanExtra("is_witness", false);
        formFieldsEdited = getIntent().getBooleanExtra("key_form_fields_edited", false);
        loggedInUser = (GetWorkflowDetailsResponse.Users) getIntent().getSerializableExtra("key_logged_in_user_object");
        setPackageState((DocumentState.DocumentStatus) getIntent().getSerializableExtra("package_status"));
        setSigningOrder(getIntent().getIntExtra("logged_in_user_role", 0));

        // Hidden by default. No setup path below makes it visible again.
        findViewById(ResourceIds.passwordLayout).setVisibility(View.GONE);
        imageLoadCallback = new ImageLoader.ImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {

            }

            @Override
            public void onError() {

            }
        };

        // An unrecognised field type configures nothing, but the key-protection and reason setup
        // below still run.
        switch (fieldType) {
            case "signature":
                initSignatureField();
                break;
            case "in_person":
                setTitle(getString(StringIds.inPersonTitle).toUpperCase());
                setupWitnessSpinner();
                inPersonField = (GetDocumentFieldsResponse.InPersonSignature) getIntent().getSerializableExtra("field_response");
                if ("INVISIBLE".equalsIgnoreCase(inPersonField.getDisplay()) && isWitness) {
                    drawLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.GONE);
                    invisibleLayout.setVisibility(View.VISIBLE);
                } else {
                    drawLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.VISIBLE);
                    invisibleLayout.setVisibility(View.GONE);
                }
                // Only witnesses see the capacity row that setupWitnessSpinner prepared.
                if (!isWitness) {
                    findViewById(ResourceIds.capacityLayout).setVisibility(View.GONE);
                }
                findViewById(ResourceIds.passwordLayout).setVisibility(View.GONE);
                findViewById(ResourceIds.signingReasonLayout).setVisibility(View.GONE);
                allowedMethods = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                // In-person signing always starts from the text method with the field's
                // placeholder, whatever the settings' default.
                defaultMethod = "TEXT";
                imageSignature.setVisibility(View.INVISIBLE);
                textSignature.setDrawingCacheEnabled(true);
                textSignature.setText(inPersonField.getPlaceholder());
                drawnAsImage = false;
                break;
            case "electronic_signature":
                setToolbarTitle(getString(StringIds.signatureTitle).toUpperCase());
                setupWitnessSpinner();
                electronicSignatureField = (GetDocumentFieldsResponse.ElectronicSignature) getIntent().getSerializableExtra("field_response");
                if ("INVISIBLE".equalsIgnoreCase(electronicSignatureField.getDisplay()) && isWitness) {
                    drawLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.GONE);
                    invisibleLayout.setVisibility(View.VISIBLE);
                } else {
                    drawLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.VISIBLE);
                    invisibleLayout.setVisibility(View.GONE);
                }
                findViewById(ResourceIds.passwordLayout).setVisibility(View.GONE);
                findViewById(ResourceIds.signingReasonLayout).setVisibility(View.GONE);
                findViewById(ResourceIds.capacityLayout).setVisibility(View.GONE);
                allowedMethods = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                defaultMethod = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();
                // Electronic signing asks for verification afterwards only when a witness signs.
                hasToCallVerification = isWitness;
                if ("UPLOAD".equals(defaultMethod)) {
                    if (signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null)
                        imageLoader.displayImageWithListener(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), imageSignature, this, false, imageLoadCallback);
                    imageSignature.setVisibility(View.VISIBLE);
                    textSignature.setVisibility(View.GONE);
                } else if ("TEXT".equals(defaultMethod)) {
                    imageSignature.setVisibility(View.INVISIBLE);
                    textSignature.setVisibility(View.VISIBLE);
                    textSignature.setDrawingCacheEnabled(true);
                    textSignature.setText(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    drawnAsImage = false;
                }
                break;
            case "hand_signature":
                setToolbarTitle(getString(StringIds.signatureTitle).toUpperCase());
                Serializable response = getIntent().getSerializableExtra("field_response");
                // the field may also arrive as a digital or electronic signature;
                // a hand signature field is then built from it
                if (response instanceof GetDocumentFieldsResponse.HandSignature) {
                    handSignatureField = (GetDocumentFieldsResponse.HandSignature) response;
                } else if (response instanceof GetDocumentFieldsResponse.DigitalSignature) {
                    digitalSignatureField = (GetDocumentFieldsResponse.DigitalSignature) response;
                    handSignatureField = new GetDocumentFieldsResponse.HandSignature();
                    handSignatureField.setFieldName(digitalSignatureField.getFieldName());
                    handSignatureField.setDocumentID(digitalSignatureField.getDocumentID());
                } else if (response instanceof GetDocumentFieldsResponse.ElectronicSignature){
                    electronicSignatureField = (GetDocumentFieldsResponse.ElectronicSignature)response;
                    handSignatureField = new GetDocumentFieldsResponse.HandSignature();
                    handSignatureField.setFieldName(electronicSignatureField.getFieldName());
                    handSignatureField.setDocumentID(electronicSignatureField.getDocumentID());
                }
                findViewById(ResourceIds.passwordLayout).setVisibility(View.GONE);
                findViewById(ResourceIds.signingReasonLayout).setVisibility(View.GONE);
                findViewById(ResourceIds.capacityLayout).setVisibility(View.GONE);
                allowedMethods = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                defaultMethod = signatureSettings3.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();
                hasToCallVerification = false;

                if ("UPLOAD".equals(defaultMethod)) {
                    if (signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null)
                        imageLoader.displayImageWithListener(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), imageSignature, this, false, imageLoadCallback);
                    imageSignature.setVisibility(View.VISIBLE);
                    textSignature.setVisibility(View.GONE);
                } else if ("TEXT".equals(defaultMethod)) {
                    imageSignature.setVisibility(View.INVISIBLE);
                    textSignature.setVisibility(View.VISIBLE);
                    textSignature.setDrawingCacheEnabled(true);
                    textSignature.setText(signatureSettings3.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    drawnAsImage = false;
                }
                break;
            case "initial":
                setTitle(getString(StringIds.initialsTitle).toUpperCase());
                initialField = (GetDocumentFieldsResponse.Initial) getIntent().getSerializableExtra("field_response");
                HashMap<String, GetDocumentFieldsResponse> map = (HashMap<String, GetDocumentFieldsResponse>) getIntent().getSerializableExtra("document_fields");
                // With fewer than two pending initials, the switch is unchecked and hidden, so
                // fillInitials sends false.
                if (hasUnprocessedInitials(map, initialField.getDocumentID())) {
                    multipleInitialsLayout.setVisibility(View.VISIBLE);
                } else {
                    initialsSwitch.setChecked(false);
                    multipleInitialsLayout.setVisibility(View.GONE);
                }
                findViewById(ResourceIds.passwordLayout).setVisibility(View.GONE);
                findViewById(ResourceIds.signingReasonLayout).setVisibility(View.GONE);
                findViewById(ResourceIds.capacityLayout).setVisibility(View.GONE);
                allowedMethods = signatureSettings3.getAppearance().getInitials().getAllowedMethods();
                defaultMethod = signatureSettings3.getAppearance().getInitials().getDefaultMethod();
                hasToCallVerification = false;
                if ("UPLOAD".equals(defaultMethod)) {
                    if (signatureSettings3.getAppearance().getInitials().getUploadImageUrl() != null)
                        imageLoader.displayImageWithListener(signatureSettings3.getAppearance().getInitials().getUploadImageUrl(), imageSignature, this, false, imageLoadCallback);
                    imageSignature.setVisibility(View.VISIBLE);
                    textSignature.setVisibility(View.GONE);
                } else if ("TEXT".equals(defaultMethod)) {
                    imageSignature.setVisibility(View.INVISIBLE);
                    textSignature.setVisibility(View.VISIBLE);
                    textSignature.setDrawingCacheEnabled(true);
                    textSignature.setText(signatureSettings3.getAppearance().getInitials().getTextValue());
                    drawnAsImage = false;
                }
                break;
        }
        // Applies the key protection for the current capacity position. Non-ADSS servers get "",
        // which leaves the authentication flags unset.
        keyProtection = getKeyProtectionAt(selectedCapacityIndex);
        updateAuthenticationState();

        String toshow = "";
        if (signatureSettings3.getSignature() != null) {
            toshow = signatureSettings3.getSignature().getSigningReason().getSelection();
        }
        if ("fixed".equals(toshow)) {
            // The reason controls change visibility only for individual plans or when signing
            // reasons are enabled, but the value is loaded and reason is set in every case.
            if (AccountHelper.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL") || AccountHelper.isSigningReasonEnabled(this)) {
                fixedReason.setVisibility(View.VISIBLE);
                userReason.setVisibility(View.GONE);
                reasonSpinner.setVisibility(View.GONE);
            }
            fixedReason.setText(signatureSettings3.getSignature().getSigningReason().getValue());

            reason = fixedReason.getText().toString();
        } else if ("user_defined".equals(toshow)) {
            if (AccountHelper.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL") || AccountHelper.isSigningReasonEnabled(this)) {
                fixedReason.setVisibility(View.GONE);
                userReason.setVisibility(View.VISIBLE);
                reasonSpinner.setVisibility(View.GONE);
            }
            userReason.setText(signatureSettings3.getSignature().getSigningReason().getValue());
            // Places the cursor after the prefilled reason.
            userReason.setSelection(signatureSettings3.getSignature().getSigningReason().getValue().length());

            reason = userReason.getText().toString();
        } else if ("pre_defined".equals(toshow)) {
            if (AccountHelper.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL") || AccountHelper.isSigningReasonEnabled(this)) {
                fixedReason.setVisibility(View.GONE);
                userReason.setVisibility(View.GONE);
                reasonSpinner.setVisibility(View.VISIBLE);
            }
            ArrayAdapter<String> aa1 = new ArrayAdapter<String>(this, LayoutIds.spinnerItem, signatureSettings3.getSignature().getSigningReason().getList());
            aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reasonSpinner.setAdapter(aa1);
            reasonSpinner.setSelection(getDefaultReasonIndex());

            reason = (String) reasonSpinner.getSelectedItem();
        }
        // The "draw" default is compared ignoring case and opens the editor at once. UPLOAD and
        // TEXT above are compared case-sensitively.
        if (defaultMethod != null) {
            if (defaultMethod.equalsIgnoreCase("draw")) {
                openSignatureEditor("draw");
            }
        }
    }

    /**
     * Electronic and in-person fields with enabled authentication show the authenticated sign
     * action instead of the plain one. Initials relabel the plain action, and every other type
     * shows the plain action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.packageSigner, menu);
        switch (fieldType) {
            case "electronic_signature":
                if (electronicSignatureField.getAuthentication() != null && electronicSignatureField.getAuthentication().isEnabled()) {
                    menu.findItem(ResourceIds.actionSignWithAuthentication).setVisible(true);
                    menu.findItem(ResourceIds.actionSign).setVisible(false);
                } else {
                    menu.findItem(ResourceIds.actionSignWithAuthentication).setVisible(false);
                    menu.findItem(ResourceIds.actionSign).setVisible(true);
                }
                break;
            case "in_person":
                if (inPersonField.getAuthentication() != null && inPersonField.getAuthentication().isEnabled()) {
                    menu.findItem(ResourceIds.actionSignWithAuthentication).setVisible(true);
                    menu.findItem(ResourceIds.actionSign).setVisible(false);
                } else {
                    menu.findItem(ResourceIds.actionSignWithAuthentication).setVisible(false);
                    menu.findItem(ResourceIds.actionSign).setVisible(true);
                }
                break;
            case "initial":
                menu.findItem(ResourceIds.actionSignWithAuthentication).setVisible(false);
                menu.findItem(ResourceIds.actionSign).setVisible(true);
                menu.findItem(ResourceIds.actionSign).setTitle(StringIds.applyInitials);
                break;
            case "hand_signature":
            case "signature":
            default:
                menu.findItem(ResourceIds.actionSignWithAuthentication).setVisible(false);
                menu.findItem(ResourceIds.actionSign).setVisible(true);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == ResourceIds.actionSignWithAuthentication) {
            // A visible image view with no drawable, or a visible empty text view, counts as a
            // missing signature. A visible password field must not be empty either.
            if ((imageSignature.isShown() && imageSignature.getDrawable() == null) || (textSignature.isShown() && textSignature.getText().toString().isEmpty())) {
                DialogUtils.showErrorDialog(this, getString(StringIds.signatureRequired));
                return false;
            } else if (passwordInput.isShown() && passwordInput.getText().toString().isEmpty()) {
                passwordInput.setError(getString(StringIds.passwordRequired));
                return false;
            } else {
                switch (fieldType) {
                    case "signature":
                        // For "signature" the authenticated action only encodes the signature and
                        // goes no further.
                        signatureImage = getSignatureImageData();
                        break;
                    case "electronic_signature":
                    case "in_person":
                        showSigningDialog();
                        break;
                }
            }
        } else if (item.getItemId() == ResourceIds.actionSign) {
            // The reason is read from the screen here, so later steps use the value shown when the
            // user pressed sign.
            if ((imageSignature.isShown() && imageSignature.getDrawable() == null) || (textSignature.isShown() && textSignature.getText().toString().isEmpty())) {
                DialogUtils.showErrorDialog(this, getString(StringIds.signatureRequired));
                return false;
            } else {
                signatureImage = getSignatureImageData();
                reason = getSigningReason2();
                if ("signature".equals(fieldType)) {
                    // CSC servers always use the credentials flow, whatever hasPassword says.
                    if (isCsc) {
                        requestCredentialsInfo();
                    } else {
                        if (hasPassword) {
                            // show dialog to enter password (auth-type = password), if you are in (AD case) dialog with corresponding text
                            if (signingServer != null && provider != null && (provider.equals("AZURE_ACTIVE_DIRECTORY") || provider.equals("OFFICE_365") || provider.equals("OAUTH2") || provider.equals("OIDC"))) {
                                showAuthenticationDialog(false);
                            } else {
                                if (isActiveDirectory) {
                                    showAuthenticationDialog(true);
                                } else {
                                    showPasswordDialog();
                                }
                            }

                        } else {
                            // sign the document.
                            if (authSigningEnabled) {
                                showSigningDialog();
                            } else {
                                // Remembers the package id for authorized signing.
                                // onActivityResult clears it when request 56 returns.
                                if (AccountHelper.isAuthorizedSigning2(this)) {
                                    AppSettings2.saveString("package_id_signing_viewer", workflowDetails.getPackageId());
                                }
                                startSigning(digitalSignatureField.getDocumentID(), digitalSignatureField.getFieldName());
                            }

                        }
                    }
                } else if ("electronic_signature".equals(fieldType)) {
                    startSigning(electronicSignatureField.getDocumentID(), electronicSignatureField.getFieldName());
                } else if ("hand_signature".equals(fieldType)) {
                    startSigning(handSignatureField.getDocumentID(), handSignatureField.getFieldName());
                } else if ("in_person".equals(fieldType)) {
                    // In-person signing opens the OTP dialog when the user has enabled signing
                    // authentication. This check is separate from authSigningEnabled.
                    if (loggedInUser != null && loggedInUser.getAuthentications() != null
                            && loggedInUser.getAuthentications().getAuthenticationSigning() != null
                            && loggedInUser.getAuthentications().getAuthenticationSigning().isEnabled()) {
                        showSigningDialog();
                    } else {
                        startSigning(inPersonField.getDocumentID(), inPersonField.getFieldName());
                    }
                } else if ("initial".equals(fieldType)) {
                    // Edited form fields are filled before the initials, as in startSigning.
                    if (hasFillableFields() && formFieldsEdited) {
                        fillAllFormFields(false, true, false);
                    } else {
                        fillInitials();
                    }
                }
            }
        }
        // The superclass is called even after a sign action has run, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        tintMenuItem(menu.findItem(ResourceIds.actionSignWithAuthentication));
        tintMenuItem(menu.findItem(ResourceIds.actionSign));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns the response unchanged.
     */
    @Override
    public GetDocumentFieldsResponse applyFieldDefaults(GetDocumentFieldsResponse response) {
        return response;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(this, "onResume");

    }

    public void showErrorAlert(String message) {
        DialogUtils.showErrorDialog(this, message);
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls keep a single progress
     * dialog.
     */
    public void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getString(StringIds.pleaseWait));
        }
    }

    public void onCredentialsInfoFailed(CredentialsInfoResponse error) {
        DialogUtils.showErrorDialog(this, error.getErrorDescription());
    }

    /**
     * Bundles everything the OTP dialog needs to sign on its own: password (by the same rule as
     * signDocument), signature image, reason, field, OTP settings, credentials, capacity and
     * server. Any previous instance with the same tag is removed first.
     */
    public void showSigningDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        signingDialog = new SignatureOtpDialog();
        Bundle args = new Bundle();
        args.putString("field_type", fieldType);
        args.putString("document_id", getIntent().getStringExtra("document_id"));
        if (hasPassword) {
            if (!isActiveDirectory) {
                args.putString("password", password);
            }
        } else {
            args.putString("password", passwordInput.getText().toString());
        }

        args.putString("signature_image", signatureImage);
        args.putString("reason", getSigningReason2());
        args.putString("field_name", getFieldName());
        args.putString("mobile_number", getMobileNumber4());
        args.putInt("otp_length", getOtpLength2());
        args.putInt("otp_retry_duration", getOtpRetryDuration());
        args.putSerializable("signing_authentication", signingAuthentication);
        if (capacitySpinner != null) {
            args.putString("signing_capacity", (String) capacitySpinner.getSelectedItem());
        }
        args.putSerializable("workflow_details", workflowDetails);
        args.putSerializable("signature_settings", signatureSettings3);
        // The witness capacity is used only while serverName is still null, and it then replaces
        // the signing capacity put in above.
        if (serverName == null && witnessSpinner != null && witnessSpinner.getSelectedItem() != null) {
            String capacityName = witnessSpinner.getSelectedItem().toString();
            serverName = witnessCapacityServers.get(capacityName);
            args.putString("signing_capacity", capacityName);
        }
        if (serverName != null) {
            args.putString("server_name", serverName);
        }

        args.putBoolean("isSmsOtpEnabled", isSmsOtpEnabled());
        args.putBoolean("isEmailOtpEnabled", isEmailOtpEnabled());
        args.putString("userEmail", getUserEmail2());
        signingDialog.setArguments(args);

        Fragment prev = getFragmentManager().findFragmentByTag(signingDialog.getClass().getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        signingDialog.show(ft, signingDialog.getClass().getCanonicalName());
    }

    public void onDocumentHashError(GetDocumentHashResponse error) {
        DialogUtils.showErrorDialog(this, error.getErrorDescription());
    }

    /**
     * A 200 response closes the OTP dialog, and any other code shows the error inside it.
     * RESULT_CANCELED is set in both cases, so the caller sees cancelled unless a later step sets
     * RESULT_OK before finishing.
     */
    public void showSignMessage(String error, int responseCode) {
        if (responseCode == 200) {
            if (signingDialog != null) {
                signingDialog.dismiss();
            }
        } else {
            if (signingDialog != null) {
                signingDialog.showError(error);
            }
        }
        setResult(RESULT_CANCELED);
    }

    public void onSigningError(VerificationResponse response) {
        DialogUtils.showErrorDialog(this, response.getMessage());
    }

    /**
     * Custom capacities skip the server login and continue as authorised with an empty token.
     * Other capacities log in against the stored "url" with type "active_directory" or "password",
     * chosen by isActiveDirectory.
     */
    public void authenticatePassword(String password, String userName) {
        this.password = password;
        signingAuthentication.setMechanism(authMechanism);
        if (isCustom) {
            onPasswordAuthorized("");
        } else{
            String authType = "password";
            if (isActiveDirectory) {
                authType = "active_directory";
            }

            LoginAuthentication loginAuthentication = new LoginAuthentication(this, AppSettings2.getString("url", ""), userName, password, authType);
            PasswordAuthenticationTask authenticationTask1 = new PasswordAuthenticationTask(this);
            authenticationTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginAuthentication);
        }
    }

    public void onSignHashError(SignatureSignHashResponse error) {
        if (error != null && error.getErrorDescription() != null) {
            DialogUtils.showErrorDialog(this, error.getErrorDescription());
        }
    }

    /**
     * Resumes the signing call for the current field type. Initials are filled instead, so they
     * skip checkTokenAndSign.
     */
    public void retryAuthentication() {
        switch (fieldType) {
            case "signature":
                checkTokenAndSign(digitalSignatureField.getDocumentID(), digitalSignatureField.getFieldName());
                break;
            case "electronic_signature":
                checkTokenAndSign(electronicSignatureField.getDocumentID(), electronicSignatureField.getFieldName());
                break;
            case "hand_signature":
                checkTokenAndSign(handSignatureField.getDocumentID(), handSignatureField.getFieldName());
                break;
            case "in_person":
                checkTokenAndSign(inPersonField.getDocumentID(), inPersonField.getFieldName());
                break;
            case "initial":
                fillInitials();
                break;
        }
    }

    public void onAuthorizeFailed(AuthorizeCredentialsResponse error) {
        DialogUtils.showErrorDialog(this, error.getErrorDescription());
    }

    /**
     * Electronic and non-"signature" fields always hand back the response and finish. For digital
     * signatures, a "PENDING" status on a REMOTE_AUTHORISATION capacity reloads account details
     * and keeps the screen open; any other status finishes.
     */
    public void handleVerificationResponse(VerificationResponse response) {
        if (isElectronicSignature || !fieldType.equals("signature")) {
            if (isElectronicSignature) {
                hasToCallVerification = false;
            }
            Intent responseIntent = new Intent();
            if (response.getVerification() != null && response.getVerification().getRecipientPhoto() != null) {
                response.getVerification().setSignerPhoto(SdkUtils.decodeBase64Bitmap(response.getVerification().getRecipientPhoto()));
            }
            ObjectStash.getInstance().put("key_verification_response", response);
            ObjectStash.getInstance().put("key_has_to_call_verification", hasToCallVerification);
            setResult(RESULT_OK, responseIntent);
            finish();
        } else {
            if (response.getStatus() != null && response.getStatus().equals("PENDING")) {
                // The index is checked against capacities first. A CSC server, whose capacities
                // list is empty, therefore hands back a PENDING result instead of reloading
                // account detail.
                if (selectedCapacityIndex < capacities.size() && capacities.get(selectedCapacityIndex).getKeyProtection().equalsIgnoreCase("REMOTE_AUTHORISATION")) {
                    requestRemoteAuthorisation();
                } else {
                    Intent responseIntent = new Intent();
                    if (response.getVerification() != null && response.getVerification().getRecipientPhoto() != null) {
                        response.getVerification().setSignerPhoto(SdkUtils.decodeBase64Bitmap(response.getVerification().getRecipientPhoto()));
                    }
                    ObjectStash.getInstance().put("key_verification_response", response);
                    ObjectStash.getInstance().put("key_has_to_call_verification", hasToCallVerification);
                    setResult(RESULT_OK, responseIntent);
                    finish();
                }
            } else {
                Intent responseIntent = new Intent();
                if (response.getVerification() != null && response.getVerification().getRecipientPhoto() != null) {
                    response.getVerification().setSignerPhoto(SdkUtils.decodeBase64Bitmap(response.getVerification().getRecipientPhoto()));
                }
                ObjectStash.getInstance().put("key_verification_response", response);
                ObjectStash.getInstance().put("key_has_to_call_verification", hasToCallVerification);
                setResult(RESULT_OK, responseIntent);
                finish();
            }
        }

    }

    /**
     * Stores the chosen capacity-spinner entry as the AppConfig platform. Every later CSC request
     * reads the credential from there.
     */
    public void requestCredentialsInfo() {
        // the selected capacity is the credential to query
        AppConfig.setPlatform(capacitySpinner.getSelectedItem().toString());
        CredentialsInfoRequest request = new CredentialsInfoRequest(AppConfig.getPlatform(), "chain", true, true);
        CredentialsInfoTask cit = new CredentialsInfoTask(this);
        cit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public void signDocumentSad() {
        SignDocumentSADTask docSad = new SignDocumentSADTask(this);
        String url = AppConfig.getWebsocketUrl();
        // Keeps the second space-separated token of the websocket URL setting. For example, "A B"
        // gives "B". The setting needs at least one space.
        url = url.split(" ")[1];
        // Reuses the SAD, credential, algorithm and certificate values stored in AppConfig by the
        // earlier credential steps, then applies the same visibility rules as signDocument.
        SignDocumentSADRequest request = new SignDocumentSADRequest(url, AppConfig.getFtpUrl(), AppConfig.getPlatform(), getWorkflowDetails().getPackageId(), digitalSignatureField.getDocumentID(), getFieldName(), getSignatureImageData(), reason, null, null, null, AppConfig.getLocale(), AppConfig.getClientId(), AppConfig.getSupportedLanguages());
        if (findViewById(ResourceIds.signingReasonLayout).getVisibility() == View.VISIBLE) {
            request.setSigningReason(reason);
        }
        if (findViewById(ResourceIds.signingLocationLayout).getVisibility() == View.VISIBLE) {
            request.setSigningLocation(signatureSettings3.getSignature().getSigningLocation());
        }

        if (findViewById(ResourceIds.contactInfoLayout).getVisibility() == View.VISIBLE) {
            request.setContactInformation(signatureSettings3.getSignature().getContactInformation());
        }

        if (appearanceSpinner != null) {
            request.setAppearanceDesign(toDesignName((String) appearanceSpinner.getSelectedItem()));
        }

        docSad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Only a response with status 200 re-encodes the signature. A null or failed response leaves
     * signatureImage as it was.
     */
    public void onSignatureOtpResponse(OtpResponse response) {
        // check status code
        if (response == null){
            return;
        }

        if (response.getStatusCode() != 200){
            // otp is not verified
            return;
        }

        // otp is verified.
        signatureImage = getSignatureImageData();
    }

}
