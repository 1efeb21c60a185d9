/*
 * Collects a signature appearance, signing reason, capacity and server, then sends one bulk-sign
 * request covering every package ID it was handed. onCreate reads the stored signature settings,
 * objects put in ObjectStash by the caller and intent extras, then sets up the screen by
 * field_type. For a signature field the chosen capacity goes through resolveKeyProtection and then
 * resolveAuthenticationConfig, which fill the shared auth fields (hasPassword, hasSecondaryAuth,
 * useActiveDirectory, authProvider, the OAuth values). The sign menu action reads those fields and
 * picks a route: a password dialog, an external consent screen, the OTP dialog, a CSC credentials
 * request, or performBulkSign directly. Login and editor results come back through
 * onActivityResult and onAccountDetailLoaded, and success ends in onBulkSignPerformed.
 */
package com.calrenor.sdk.activities;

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

import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.csc.CSCAccessTokenRequest;
import com.calrenor.sdk.apis.csc.CredentialsInfoRequest;
import com.calrenor.sdk.apis.csc.SHCSCTokenRequest;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.apis.v4.BulkSignOTP;
import com.calrenor.sdk.apis.v4.PerformBulkSign;
import com.calrenor.sdk.apis.v4.request.BulkSignRequestModel;
import com.calrenor.sdk.asynctasks.authentication.PasswordAuthenticationTask;
import com.calrenor.sdk.asynctasks.csc.AccessTokenTask;
import com.calrenor.sdk.asynctasks.csc.CredentialsInfoTask;
import com.calrenor.sdk.asynctasks.csc.SHCSCTokenTask;
import com.calrenor.sdk.asynctasks.v3.account.GetAccountDetailTask;
import com.calrenor.sdk.asynctasks.v4.BulkSignOtpTask;
import com.calrenor.sdk.asynctasks.v4.PerformBulkSignTask;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.helper.AutoFitTextView;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.adapters.TextSpinnerAdapter;
import com.calrenor.sdk.dialogs.SignOtpDialog;
import com.calrenor.sdk.dialogs.PackageSignDialog;
import com.calrenor.sdk.dialogs.SignerSelectDialog;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.imageloader.ImageLoader;
import com.calrenor.sdk.oauth.OAuthConsentLauncher;
import com.calrenor.sdk.style.AuthCredentials;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.Logger;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds on BaseDocumentViewer and uses its currentIndex, formFieldEdited, setPackageState,
 * setSigningOrder and toolbar helpers. Most state lives in fields, because the signing route is
 * spread across dialogs, async tasks and activity results that call back into this class.
 */
public class BulkPackageSigner extends BaseDocumentViewer {

    // UI
    private AutoFitTextView signatureTextView;
    private ImageView signatureImageView;
    private EditText reasonUserEditText;
    private TextView reasonFixedText;
    private Spinner reasonPreDefinedSpinner;
    private EditText passwordEditText;
    private RelativeLayout methodLayout;
    private RelativeLayout uploadLayout;
    private LinearLayout choiceLayout;
    private TextView statusText2;

    /**
     * Kept so the method chooser can be tracked. showMethodChooser removes any fragment that is
     * already showing under the same tag before it shows a new one.
     */
    private SignerSelectDialog methodChooserFragment;
    /**
     * The OTP dialog that showSigningFragment opened most recently. showBulkSignMessage sends
     * error text to it, and does nothing while no dialog has been created.
     */
    private SignOtpDialog signingFragment;
    private ProgressDialog progressDialog;
    /**
     * Used only when an upload image URL is configured for the current field type, to draw that
     * image into signatureImageView.
     */
    private ImageLoader imageLoader;
    /**
     * Both callbacks are empty, so a finished or failed image load changes no state. Validation in
     * onOptionsItemSelected only sees whether the image view holds a drawable.
     */
    private ImageLoader.ImageLoadListener imageLoadCallback;

    private Spinner signingCapacitySpinner;
    /**
     * Maps a capacity name to the name of the signing server that offers it. Only
     * setupInPersonSigningServers fills it. performBulkSign and showSigningFragment look up
     * serverName here from the in-person spinner's selected item.
     */
    private final HashMap<String, String> capacityProviderMap = new HashMap<>();
    private Spinner inPersonCapacitySpinner;
    /**
     * The ADSS capacities that passed the level-of-assurance filter, in the same order as the
     * capacity spinner's items. This lets the spinner position be used directly as an index into
     * the list.
     */
    private final ArrayList<SignatureSettingsResponse.Capacities> capacities = new ArrayList<>();
    /**
     * Maps capacity name to level of assurance for the filtered ADSS capacities.
     * applyAccessControlVisibility checks it to hide the reason row for electronic seals.
     */
    private final HashMap<String, String> capacityAssuranceMap = new HashMap<>();
    private Spinner appearanceSpinner;

    // Data
    private boolean useImageSignature = true;
    /**
     * The signing server name sent in the request. setupSignatureViews sets it from the stashed
     * server. For in-person signing it is looked up from capacityProviderMap when the request or
     * OTP arguments are built.
     */
    private String serverName;
    /**
     * Passed to the signature editor so it can start with the earlier text, and replaced by the
     * editor's result on request code 2.
     */
    private String handSignatureText = "";
    /**
     * Refreshed from the visible reason control by getSigningReasonText before each signing step.
     * It stays null when no reason selection mode matches.
     */
    private String signingReason;
    /**
     * One of in_person, signature, hand_signature or initial. It decides the layout, the menu
     * items and which signing route the menu action takes.
     */
    private String fieldType;
    /**
     * Index into the settings' allowed design list. It lines up with the appearance spinner
     * because that spinner gets one label per design, in list order.
     */
    private int selectedDesignIndex = 0;
    /**
     * The package IDs the caller put in ObjectStash. Every request built here sends this same
     * array.
     */
    private long[] selectedPackageIds;
    private boolean isWitness = true;
    /**
     * True when the server configuration names a secondary factor other than NO_PASSWORD. That
     * sends the flow to the OTP dialog instead of signing straight away.
     */
    private boolean hasSecondaryAuth;
    /**
     * True when the primary profile name is non-empty and not NO_PASSWORD. It decides whether a
     * password or consent step comes before signing.
     */
    private boolean hasPassword;
    private String authProfileName;
    /**
     * The capacity spinner position. It is 0 until the ADSS listener reports a selection, and it
     * indexes capacities.
     */
    private int selectedCapacityIndex = 0;
    /**
     * The selected ADSS capacity's key protection. It is empty for CSC servers, when there is no
     * server, or when no capacity passed the filter, and then resolveAuthenticationConfig matches
     * none of its branches.
     */
    private String keyProtection = "";
    private boolean useActiveDirectory;
    private String authProvider = null;
    /**
     * Once a default capacity has been seen, later loop passes stop resetting
     * defaultSelectedIndex.
     */
    private boolean defaultCapacityFound = false;
    private SignatureSettingsResponse signatureSettings2;
    /**
     * Set by authenticatePassword from the password dialog. It is sent as the user password only
     * when hasPassword is true and the directory login is not in use.
     */
    private String userPassword;
    /**
     * Custom capacities skip the password login task: authenticatePassword goes straight to
     * signWithOtp, and the password dialog is told to hide part of its layout.
     */
    private boolean isCustomCapacity;
    private String defaultMethod;
    /**
     * One credentials object that is filled step by step (identifier, token, mechanism, password).
     * It is attached to the bulk-sign request and passed to the OTP dialog.
     */
    private AuthCredentials authentication;
    private String authMechanism;
    /**
     * Allowed levels of assurance from ObjectStash. setupSignatureViews and
     * isLevelOfAssuranceAllowed both read it, so a signature field needs it to be stashed.
     */
    private ArrayList<String> levelOfAssurances;
    private boolean hasOnlyInitial;
    /**
     * Base64 form of the current appearance, taken from captureSignatureImage. It is an empty
     * string when conversion threw.
     */
    private String signatureImage;
    /**
     * An initials image saved by an earlier initials pass of this activity. When present it is
     * added to the bulk-sign request and to the OTP dialog arguments.
     */
    private String initialImage;
    private String appId;
    /**
     * oauth2Url, oauthScope and oauthResource come from the primary authentication of the selected
     * key protection and feed launchOAuth2Login.
     */
    private String oauth2Url;
    private String oauthScope;
    private String oauthResource;
    private String tenantId;
    /**
     * Set when the stashed server's provider is CSC_SERVER. The sign action then sends a
     * credentials info request instead of the password and OTP routes.
     */
    private boolean isCscServer = false;
    /**
     * Compared without regard to case. ALL replaces the appearance controls with the choice layout
     * and stops the editor from opening on its own. TRUE only shows an extra status text.
     */
    private String invisibleFieldStatus = "";
    /**
     * The server chosen before this screen opened. When it is null, a signature field falls back
     * to the electronic-signature-only layout.
     */
    private SignatureSettingsResponse.Server.SigningServer selectedSigningServer;

    /**
     * Allowed signature input methods for the current field. With exactly one entry,
     * showMethodChooser opens the editor directly.
     */
    public String[] allowedMethods;

// region Signing flow entry point

    @Override
    public void startSigningFlow(boolean skipOtp, boolean skipPassword) {
    }

    /**
     * Returns the response unchanged, so this screen applies no field defaults.
     */
    @Override
    public GetDocumentFieldsResponse applyFieldDefaults(GetDocumentFieldsResponse response) {
        return response;
    }

    /**
     * The order of steps matters. The stashed server and the settings must be loaded before the
     * field_type switch. The switch fills defaultMethod and the views. Key protection is then
     * resolved for capacity index 0 before the auth config is built, and the reason controls are
     * filled last, from the same settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bulkPackageSignerLayout);

        // Resets the inherited index; this screen works on a set of packages and not on one
        // document position.
        currentIndex = 0;

        Toolbar toolbar = findViewById(ResourceIds.resourceIdUpperW3);
        attachToolbar(toolbar);
        applyToolbarStyle(toolbar);


        // Deserialized from the Base64 string stored under signature_settings. Nearly every branch
        // below dereferences it, so those settings must be stored before this activity starts.
        signatureSettings2 = (SignatureSettingsResponse) SdkUtils.deserializeFromBase64(AppSettings2.getString("signature_settings", ""));
        authentication = new AuthCredentials();
        imageLoader = new ImageLoader(this);

        // Each stashed value is read only when its key is present. A missing key leaves the field
        // at its default, for example null for levelOfAssurances and an empty string for
        // invisibleFieldStatus.
        if (ObjectStash.getInstance().contains("key_list_level_of_assurances")) {

            levelOfAssurances = (ArrayList<String>) ObjectStash.getInstance().take("key_list_level_of_assurances");
        }


        if (ObjectStash.getInstance().contains("key_bulk_sign_initial_image")) {
            initialImage = (String) ObjectStash.getInstance().take("key_bulk_sign_initial_image");
        }

        if (ObjectStash.getInstance().contains("key_filtered_selected_packages")) {

            Object data = ObjectStash.getInstance().take("key_filtered_selected_packages");
            selectedPackageIds = (long[]) data;
        }

        if (ObjectStash.getInstance().contains("key_invisible_field_status")) {

            invisibleFieldStatus = (String) ObjectStash.getInstance().take("key_invisible_field_status");
        }

        TextView appearanceSlot = findViewById(ResourceIds.resourceIdUpperB2);
        appearanceSlot.setText(appearanceSlot.getText());

        TextView reasonSlot = findViewById(ResourceIds.resourceIdUpperM2);
        reasonSlot.setText(reasonSlot.getText());
        GetAccountDetailResponse accountDetailResponse = AccountHelper.getAccountDetail(this);
        // Falls back to an empty plan when no account details are cached. The ENTERPRISE check
        // below then fails and the reason slot stays visible.
        String currentPlan = accountDetailResponse != null ? accountDetailResponse.getServicePlan().getType() : "";



        // INVISIBLE keeps the slot's space in the layout. This slot is a different view from the
        // reason row that performBulkSign checks before sending a reason.
        if (currentPlan.equals("ENTERPRISE") && !AccountHelper.isSigningReasonEnabled(this)) {
            reasonSlot.setVisibility(View.INVISIBLE);
        }

        // Read before the field_type switch, because setupSignatureViews and resolveKeyProtection
        // both depend on it.
        if (ObjectStash.getInstance().contains("selected_signing_server")) {
            selectedSigningServer = (SignatureSettingsResponse.Server.SigningServer) ObjectStash.getInstance().take("selected_signing_server");
        }

        TextView methodTrigger = findViewById(ResourceIds.resourceIdUpperV);
        // A tap opens the editor directly when only one method is allowed, and the method chooser
        // dialog otherwise.
        methodTrigger.setOnClickListener(v -> showMethodChooser(v));

        signatureImageView = findViewById(ResourceIds.resourceIdUpperP0);
        signatureTextView = (AutoFitTextView) findViewById(ResourceIds.resourceIdLowerG3);

        // The account's first font wins over the service plan's first font. The default file is
        // used only when neither gives a name. For example, an account font named Script gives
        // Script.ttf.
        String typefaceName = "phontphreaks.ttf";
        GetAccountDetailResponse accountDetails = AppSettings2.getAccountDetails(this);

        if (accountDetails != null) {

            if (accountDetails.getFonts() != null && accountDetails.getFonts().length > 0) {

                typefaceName = accountDetails.getFonts()[0].getName() + ".ttf";
            } else if (accountDetails.getServicePlan().getFonts() != null && accountDetails.getServicePlan().getFonts().length > 0) {
                typefaceName = accountDetails.getServicePlan().getFonts()[0].getName() + ".ttf";
            }
        }

        Typeface customTypeface = SdkUtils.loadTypeface(this, typefaceName);
        signatureTextView.setTypeface(customTypeface, Typeface.BOLD);

        reasonFixedText = findViewById(ResourceIds.resourceIdUpperG0);
        reasonUserEditText = findViewById(ResourceIds.resourceIdUpperD4);
        reasonPreDefinedSpinner = findViewById(ResourceIds.resourceIdUpperI2);
        passwordEditText = findViewById(ResourceIds.resourceIdLowerZ2);
        RelativeLayout previewLayout = findViewById(ResourceIds.resourceIdUpperA1);
        methodLayout = findViewById(ResourceIds.resourceIdLowerS3);
        uploadLayout = findViewById(ResourceIds.resourceIdLowerT1);
        choiceLayout = findViewById(ResourceIds.resourceIdUpperC1);
        SwitchCompat appearanceToggle = (SwitchCompat) findViewById(ResourceIds.resourceIdLowerX);
        statusText2 = findViewById(ResourceIds.resourceIdLowerF4);

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 1 dp to whole pixels, rounding to nearest. Density 1.5 gives 1.5 + 0.5 = 2.0,
        // so 2 px. Density 2.0 gives 2.5, truncated to 2 px.
        int strokeWidthPx = (int) (1 * scale + 0.5f);// dp to pixels

        // The choice layout's background must be a GradientDrawable for this cast and for the
        // stroke colour change.
        GradientDrawable chooseBackground = (GradientDrawable) choiceLayout.getBackground();
        chooseBackground.setStroke(strokeWidthPx, DocumentManager.getLevelEightColor());

        // Callers must supply field_type. The switch below and onCreateOptionsMenu both switch on
        // it directly.
        if (getIntent().hasExtra("field_type")) {
            fieldType = getIntent().getStringExtra("field_type");
        }
        if (getIntent().hasExtra("key_has_only_initial")) {
            hasOnlyInitial = getIntent().getBooleanExtra("key_has_only_initial", false);
        }

        // Only the in_person branch uses this flag. The signature branch leaves isWitness at its
        // default, and the other branches force it to false.
        boolean witnessExtra = getIntent().getBooleanExtra("is_witness", false);
        formFieldEdited = getIntent().getBooleanExtra("key_form_fields_edited", false);

        // The package status and the logged-in user's role index go to the base viewer. A missing
        // role extra means index 0.
        DocumentState.DocumentStatus documentStatus = (DocumentState.DocumentStatus) getIntent().getSerializableExtra("package_status");
        setPackageState(documentStatus);
        int index = getIntent().getIntExtra("logged_in_user_role", 0);
        setSigningOrder(index);

        findViewById(ResourceIds.resourceIdUpperC2).setVisibility(View.GONE);

        // The same no-op listener is handed to every upload image load below.
        imageLoadCallback = new ImageLoader.ImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
            }

            @Override
            public void onError() {
            }
        };

        // Any other field_type value matches no case. That leaves useImageSignature true and
        // allowedMethods and defaultMethod null.
        switch (fieldType) {

            // In-person signing always uses the configured hand-signature text as a text
            // appearance and offers only NO_PASSWORD capacities from all servers.
            case "in_person":
                setTitle(getString(StringIds.signingTitle).toUpperCase());
                setupInPersonSigningServers();

                // ALL shows only the choice layout. Otherwise the method and upload rows are
                // shown, and TRUE adds the status text as well.
                if (invisibleFieldStatus.equalsIgnoreCase("ALL")) {
                    methodLayout.setVisibility(View.GONE);
                    uploadLayout.setVisibility(View.GONE);
                    choiceLayout.setVisibility(View.VISIBLE);
                } else {
                    methodLayout.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.VISIBLE);
                    choiceLayout.setVisibility(View.GONE);




                    if (invisibleFieldStatus.equalsIgnoreCase("TRUE")) {
                        statusText2.setVisibility(View.VISIBLE);
                    }
                }
                findViewById(ResourceIds.resourceIdUpperC2).setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdUpperN2).setVisibility(View.GONE);
                allowedMethods = signatureSettings2.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                // Fixed to TEXT here, so the draw check at the end of onCreate never opens the
                // editor for in-person signing.
                defaultMethod = "TEXT";
                signatureImageView.setVisibility(View.INVISIBLE);
                // Turns on the text view's drawing cache. This view is what captureSignatureImage
                // converts whenever useImageSignature is false.
                signatureTextView.setDrawingCacheEnabled(true);
                signatureTextView.setText(signatureSettings2.getAppearance().getHandSignature().getMobileApp().getTextValue());
                useImageSignature = false;

                isWitness = witnessExtra;
                break;

            // Server-specific setup, including the capacity and appearance spinners, is kept in
            // setupSignatureViews.
            case "signature":
                setupSignatureViews();
                break;

            // Method choices come from the mobile-app hand signature settings. A default method
            // that is neither UPLOAD nor TEXT leaves the views as laid out. DRAW in any case is
            // then opened in the editor at the end of onCreate.
            case "hand_signature":

                setToolbarTitle(getString(StringIds.sign).toUpperCase());

                findViewById(ResourceIds.resourceIdUpperC2).setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdUpperN2).setVisibility(View.GONE);
                allowedMethods = signatureSettings2.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                defaultMethod = signatureSettings2.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();
                isWitness = false;
                if ("UPLOAD".equals(defaultMethod)) {

                    if (signatureSettings2.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                        imageLoader.displayImageWithListener(signatureSettings2.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), signatureImageView, this, false, imageLoadCallback);
                    }
                    signatureImageView.setVisibility(View.VISIBLE);
                    signatureTextView.setVisibility(View.GONE);

                } else if ("TEXT".equals(defaultMethod)) {
                    signatureImageView.setVisibility(View.INVISIBLE);
                    signatureTextView.setVisibility(View.VISIBLE);
                    signatureTextView.setDrawingCacheEnabled(true);
                    signatureTextView.setText(signatureSettings2.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    useImageSignature = false;
                }

                break;

            // Initials get no appearance preview and no capacity row. Their methods and text come
            // from the initials section of the settings, not from the hand signature section.
            case "initial":

                setTitle(getString(StringIds.initials).toUpperCase());

                appearanceToggle.setChecked(false);
                previewLayout.setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdUpperC2).setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdUpperN2).setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdLowerS1).setVisibility(View.GONE);
                allowedMethods = signatureSettings2.getAppearance().getInitials().getAllowedMethods();
                defaultMethod = signatureSettings2.getAppearance().getInitials().getDefaultMethod();
                isWitness = false;

                if ("UPLOAD".equals(defaultMethod) ) {

                    if (signatureSettings2.getAppearance().getInitials().getUploadImageUrl() != null) {
                        imageLoader.displayImageWithListener(signatureSettings2.getAppearance().getInitials().getUploadImageUrl(), signatureImageView, this, false, imageLoadCallback);
                    }
                    signatureImageView.setVisibility(View.VISIBLE);
                    signatureTextView.setVisibility(View.GONE);

                } else if ("TEXT".equals(defaultMethod)) {

                    signatureImageView.setVisibility(View.INVISIBLE);
                    signatureTextView.setVisibility(View.VISIBLE);
                    signatureTextView.setDrawingCacheEnabled(true);
                    signatureTextView.setText(signatureSettings2.getAppearance().getInitials().getTextValue());
                    useImageSignature = false;
                }
                break;
        }

        // Uses index 0 because no spinner selection has been reported yet. For ADSS the spinner
        // listener later recomputes this for the default capacity.
        keyProtection = resolveKeyProtection(selectedCapacityIndex);

        resolveAuthenticationConfig();

        // Stays empty when the settings have no signature section. The switch then matches nothing
        // and signingReason stays null.
        String selection = "";

        if (signatureSettings2.getSignature() != null) {
            selection = signatureSettings2.getSignature().getSigningReason().getSelection();
        }

        // Without cached account details the reason controls keep their layout visibility and are
        // not filled.
        GetAccountDetailResponse response = AccountHelper.getAccountDetail(BulkPackageSigner.this);

        if (null != response) {

            switch (selection) {

                case "fixed":

                    // The controls' visibility changes only for INDIVIDUAL plans or when signing
                    // reason is enabled, but the value is filled in every case.
                    // getSigningReasonText reads it back later whether or not it is shown.
                    if (response.getServicePlan().getType().equals("INDIVIDUAL") || AccountHelper.isSigningReasonEnabled(BulkPackageSigner.this)) {

                        reasonFixedText.setVisibility(View.VISIBLE);
                        reasonUserEditText.setVisibility(View.GONE);
                        reasonPreDefinedSpinner.setVisibility(View.GONE);
                    }
                    reasonFixedText.setText(signatureSettings2.getSignature().getSigningReason().getValue());
                    signingReason = reasonFixedText.getText().toString();
                    break;

                case "user_defined":

                    if (response.getServicePlan().getType().equals("INDIVIDUAL") || AccountHelper.isSigningReasonEnabled(BulkPackageSigner.this)) {

                        reasonFixedText.setVisibility(View.GONE);
                        reasonUserEditText.setVisibility(View.VISIBLE);
                        reasonPreDefinedSpinner.setVisibility(View.GONE);
                    }
                    reasonUserEditText.setText(signatureSettings2.getSignature().getSigningReason().getValue());
                    // Puts the cursor after the prefilled reason so the user can append text.
                    reasonUserEditText.setSelection(signatureSettings2.getSignature().getSigningReason().getValue().length());
                    signingReason = reasonUserEditText.getText().toString();
                    break;

                case "pre_defined":

                    if (response.getServicePlan().getType().equals("INDIVIDUAL") || AccountHelper.isSigningReasonEnabled(BulkPackageSigner.this)) {

                        reasonFixedText.setVisibility(View.GONE);
                        reasonUserEditText.setVisibility(View.GONE);
                        reasonPreDefinedSpinner.setVisibility(View.VISIBLE);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(BulkPackageSigner.this, LayoutIds.spinnerItem, signatureSettings2.getSignature().getSigningReason().getList());
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    reasonPreDefinedSpinner.setAdapter(adapter);
                    // getDefaultReasonIndex finds the configured value in the list, or returns 0
                    // if it is not there.
                    reasonPreDefinedSpinner.setSelection(getDefaultReasonIndex());
                    signingReason = (String) reasonPreDefinedSpinner.getSelectedItem();
                    break;
            }

        }

        // Opens the editor straight away for a DRAW default (compared without regard to case),
        // unless every field is invisible.
        if (!invisibleFieldStatus.equalsIgnoreCase("ALL")) {

            if (defaultMethod != null && defaultMethod.equalsIgnoreCase("draw")) {
                openSignatureEditor("draw");
            }
        }

    }

    /**
     * Sets up a signature field. With a stashed server it fills the hand-signature method,
     * branches on the provider (ADSS capacities or CSC hosts) and builds the appearance spinner.
     * Without a server it only sets up the layout when the allowed levels are exactly
     * ELECTRONIC_SIGNATURE.
     */
    private void setupSignatureViews() {

        setToolbarTitle(getString(StringIds.signingTitle).toUpperCase());

        if (invisibleFieldStatus.equalsIgnoreCase("TRUE")) {
            statusText2.setVisibility(View.VISIBLE);
        }

        if (selectedSigningServer != null) {

            defaultMethod = signatureSettings2.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();
            serverName = selectedSigningServer.getInfo().getName();
            methodLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
            choiceLayout.setVisibility(View.GONE);
            allowedMethods = signatureSettings2.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();

            // UPLOAD shows the configured image and TEXT switches to the text appearance. Any
            // other default leaves both views as they are.
            switch (defaultMethod) {

                case "UPLOAD":

                    if (signatureSettings2.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                        imageLoader.displayImageWithListener(signatureSettings2.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), signatureImageView, this, false, imageLoadCallback);
                    }
                    signatureImageView.setVisibility(View.VISIBLE);
                    signatureTextView.setVisibility(View.GONE);
                    break;

                case "TEXT":

                    signatureImageView.setVisibility(View.INVISIBLE);
                    signatureTextView.setDrawingCacheEnabled(true);
                    signatureTextView.setText(signatureSettings2.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    useImageSignature = false;
                    break;
            }

            // The provider string decides which spinner contents and which sign route apply. Only
            // ADSS_SERVER and CSC_SERVER are handled.
            if (selectedSigningServer.getInfo().getProvider().equals("ADSS_SERVER")) {
                isCscServer = false;

                signingCapacitySpinner = findViewById(ResourceIds.resourceIdLowerZ3);
                // The listener is set before the adapter and the selection, so the initial
                // selection also reaches it once the spinner lays out. Every selection then
                // recomputes key protection, auth flags and the visibility of the reason, contact
                // and location rows, in that order.
                signingCapacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        selectedCapacityIndex = position;
                        keyProtection = resolveKeyProtection(selectedCapacityIndex);
                        resolveAuthenticationConfig();
                        applyAccessControlVisibility();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                if (fieldType.equalsIgnoreCase("signature")) {

                    ArrayList<String> capacityList;

                    capacityList = new ArrayList<>();
                    ArrayAdapter<String> adapter;
                    // Cleared before rebuilding so that spinner positions and capacities indexes
                    // stay aligned.
                    capacities.clear();

                    int defaultSelectedIndex = 0;

                    if (selectedSigningServer != null && selectedSigningServer.getCapacities() != null) {


                        // Only capacities whose level of assurance is in the allowed list are
                        // kept. The default index is counted in the filtered list. For example,
                        // with capacities A (level not allowed), B, and C (default), the spinner
                        // shows B and C and selects position 1.
                        for (int i = 0; i < selectedSigningServer.getCapacities().length; i++) {

                            String capacityLoa = selectedSigningServer.getCapacities()[i].getLevelOfAssurance();

                            if (!isLevelOfAssuranceAllowed(capacityLoa))
                                continue;

                            capacityAssuranceMap.put(selectedSigningServer.getCapacities()[i].getName(), capacityLoa);
                            capacityList.add(selectedSigningServer.getCapacities()[i].getName());
                            capacities.add(selectedSigningServer.getCapacities()[i]);

                            if (!defaultCapacityFound) {
                                defaultSelectedIndex = 0;
                            }

                            // When several capacities are marked default, the last one wins.
                            if (selectedSigningServer.getCapacities()[i].isDefault()) {

                                defaultSelectedIndex = capacityList.size() - 1;
                                defaultCapacityFound = true;
                            }
                        }
                    }

                    // The capacity row appears only when at least one capacity passed the filter.
                    if (selectedSigningServer != null && !capacities.isEmpty()) {
                        findViewById(ResourceIds.resourceIdLowerS1).setVisibility(View.VISIBLE);
                    }

                    adapter = new TextSpinnerAdapter(BulkPackageSigner.this, LayoutIds.spinnerItem, capacityList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    signingCapacitySpinner.setAdapter(adapter);
                    signingCapacitySpinner.setSelection(defaultSelectedIndex);
                }
            } else if (selectedSigningServer.getInfo().getProvider().equals("CSC_SERVER")) {
                // For CSC the same spinner lists allowed hosts instead of capacities.
                // submitCredentialsInfo later sets the platform from its selected item. capacities
                // stays empty, so resolveKeyProtection returns an empty value.
                isCscServer = true;
                findViewById(ResourceIds.resourceIdLowerS1).setVisibility(View.VISIBLE);

                signingCapacitySpinner = findViewById(ResourceIds.resourceIdLowerZ3);

                ArrayAdapter<String> adapter = new TextSpinnerAdapter(BulkPackageSigner.this, LayoutIds.spinnerItem, AppConfig.getAllowedHosts());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                signingCapacitySpinner.setAdapter(adapter);
                signingCapacitySpinner.setSelection(0);
                // Called once here because this branch adds no selection listener. With no
                // capacities it applies the metadata's signing-reason flag directly.
                applyAccessControlVisibility();
            }

            // Runs after either provider branch, so the appearance spinner is built for ADSS and
            // CSC alike.
            setupAppearanceSpinner();

        } else {

            // Needs levelOfAssurances to have been stashed. The server, reason, contact and
            // capacity rows are hidden only when the allowed list is exactly ELECTRONIC_SIGNATURE.
            if (levelOfAssurances.size() == 1 && levelOfAssurances.get(0).equals("ELECTRONIC_SIGNATURE")) {

                findViewById(ResourceIds.resourceIdUpperC2).setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdUpperN2).setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdUpperZ).setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdLowerS1).setVisibility(View.GONE);

                defaultMethod = signatureSettings2.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();
                allowedMethods = signatureSettings2.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();

                if ("UPLOAD".equals(defaultMethod)) {

                    if (signatureSettings2.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {

                        imageLoader.displayImageWithListener(signatureSettings2.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(),
                                signatureImageView,
                                this, false, imageLoadCallback);
                    }
                    signatureImageView.setVisibility(View.VISIBLE);
                    signatureTextView.setVisibility(View.GONE);

                } else if ("TEXT".equals(defaultMethod)) {

                    signatureImageView.setVisibility(View.INVISIBLE);
                    signatureTextView.setDrawingCacheEnabled(true);
                    signatureTextView.setText(signatureSettings2.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    useImageSignature = false;
                }
            }
        }
    }

    /**
     * Combines the NO_PASSWORD capacities of every configured server into one spinner list.
     * capacityProviderMap records which server offers each name, so the server can be found again
     * from the selected item.
     */
    private void setupInPersonSigningServers() {

        TextView label = findViewById(ResourceIds.resourceIdUpperT3);
        label.setText(getString(StringIds.signingServer));

        // Stays empty when no offered capacity is marked default. indexOf then returns -1 for the
        // selection.
        String defaultCapacityName = "";
        inPersonCapacitySpinner = findViewById(ResourceIds.resourceIdLowerZ3);
        // Needs the settings' signature section to exist. When there are no servers the capacity
        // row is simply hidden.
        SignatureSettingsResponse.Server.SigningServer[] servers = signatureSettings2.getSignature().getSigningServers();

        if (servers != null && servers.length > 0) {

            ArrayList<String> capacityList = new ArrayList<>();

            for (SignatureSettingsResponse.Server.SigningServer server : servers) {

                if (server.getCapacities() != null && server.getCapacities().length > 0) {

                    for (int i = 0; i < server.getCapacities().length; i++) {

                        SignatureSettingsResponse.Capacities cap = server.getCapacities()[i];

                        // Only capacities that need no password are offered for in-person signing
                        if (cap.getKeyProtection().equalsIgnoreCase("NO_PASSWORD")) {

                            // When several capacities are marked default, the one found last wins.
                            if (cap.isDefault()) {
                                defaultCapacityName = cap.getName();
                            }
                            // If two servers offer the same name, the list holds it twice and the
                            // map keeps the server that came later.
                            capacityProviderMap.put(cap.getName(), server.getInfo().getName());
                            capacityList.add(cap.getName());
                        }
                    }
                }
            }

            if (capacityList.isEmpty()) {
                findViewById(ResourceIds.resourceIdLowerS1).setVisibility(View.GONE);
            } else {
                findViewById(ResourceIds.resourceIdLowerS1).setVisibility(View.VISIBLE);
            }

            ArrayAdapter<String> adapter = new TextSpinnerAdapter(this, LayoutIds.spinnerItem, capacityList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            int defaultIndex = capacityList.indexOf(defaultCapacityName);
            inPersonCapacitySpinner.setAdapter(adapter);
            // The second argument asks the spinner to animate to the selected position.
            inPersonCapacitySpinner.setSelection(defaultIndex, true);
        } else {

            findViewById(ResourceIds.resourceIdLowerS1).setVisibility(View.GONE);
        }
    }

    /**
     * Only signature fields get an appearance design choice. The invisible-all case shows the
     * choice layout instead, so appearanceSpinner stays null and performBulkSign sends no design.
     */
    private void setupAppearanceSpinner() {

        if (fieldType.equalsIgnoreCase("signature")) {

            if (invisibleFieldStatus.equalsIgnoreCase("ALL")) {

                choiceLayout.setVisibility(View.VISIBLE);
                findViewById(ResourceIds.resourceIdUpperI1).setVisibility(View.GONE);
                methodLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.GONE);
            } else {

                choiceLayout.setVisibility(View.GONE);
                findViewById(ResourceIds.resourceIdUpperI1).setVisibility(View.VISIBLE);
                ArrayList<String> styleList = new ArrayList<>();

                int defaultDesignIndex = 0;
                // Adds one label per allowed design, in list order. That keeps the spinner
                // position equal to the design index used by openSignaturePreview.
                for (int i = 0; i < signatureSettings2.getAppearance().getAppearanceDesign().getAllowedDesign().size(); i++) {

                    SignatureSettingsResponse.AppearanceDesign.AllowedDesign design = (SignatureSettingsResponse.AppearanceDesign.AllowedDesign) signatureSettings2.getAppearance().getAppearanceDesign().getAllowedDesign().get(i);

                    // The three known design keys are shown as localized labels, and other keys as
                    // they are. mapDesignName reverses this before the request is sent, so
                    // HAND_SIGNATURE goes out as HAND_SIGNATURE again.
                    switch (design.getDesignName()) {

                        case "HAND_SIGNATURE":
                            styleList.add(getString(StringIds.handSignature));
                            break;

                        case "DETAILED_SIGNATURE":
                            styleList.add(getString(StringIds.detailedSignature));
                            break;

                        case "COMPANY_LOGO":
                            styleList.add(getString(StringIds.companyLogo));
                            break;

                        default:
                            styleList.add(design.getDesignName());
                            break;
                    }

                    // Points the spinner at the default design. If that name is not in the allowed
                    // list, position 0 is selected.
                    if (signatureSettings2.getAppearance().getAppearanceDesign().getDefaultDesign().getDesignName().equals(design.getDesignName())) {
                        defaultDesignIndex = i;
                    }
                }

                ArrayAdapter<String> adapter = new TextSpinnerAdapter(this, LayoutIds.spinnerItem, styleList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                appearanceSpinner = findViewById(ResourceIds.resourceIdUpperB3);
                appearanceSpinner.setAdapter(adapter);
                appearanceSpinner.setSelection(defaultDesignIndex);
                appearanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Read when the preview opens. The request itself reads the spinner's
                        // current item.
                        selectedDesignIndex = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                ImageView previewIcon = findViewById(ResourceIds.resourceIdLowerP3);
                // The preview icon opens SignaturePreview for the design at selectedDesignIndex.
                previewIcon.setOnClickListener(v -> openSignaturePreview(v));

                int color = DocumentManager.getLevelOneColor();
                SdkUtils.setImageColorFilter(previewIcon, color, this);
            }
        }
    }

    /**
     * Shows or hides the reason, contact and location rows from the user role's signature
     * metadata. performBulkSign checks the visibility of these same rows to decide which optional
     * fields go into the request.
     */
    private void applyAccessControlVisibility() {

        GetUserRoleResponse roleResponse = AppSettings2.getUserRole(BulkPackageSigner.this);
        // Without role metadata the rows keep their current visibility, and the contact and
        // location inputs are not prefilled.
        if (roleResponse == null || roleResponse.getAccessControl() == null || roleResponse.getAccessControl().getSignature() == null)
            return;

        GetUserRoleResponse.AccessControl.Signature.Metadata metaData = roleResponse.getAccessControl().getSignature().getMetadata();
        if (metaData == null)
            return;

        if (!capacities.isEmpty() && !capacityAssuranceMap.isEmpty()) {

            // Looks up the selected capacity's level by name. Positions match because the spinner
            // list and capacities were built in the same loop.
            String levelOfAssurance = capacityAssuranceMap.get(capacities.get(selectedCapacityIndex).getName());

            // An electronic seal never carries a signing reason, whatever the metadata says.
            if (levelOfAssurance != null && levelOfAssurance.equalsIgnoreCase("ELECTRONIC_SEAL")) {

                findViewById(ResourceIds.resourceIdUpperN2).setVisibility(View.GONE);
            } else {

                findViewById(ResourceIds.resourceIdUpperN2).setVisibility(metaData.isSigningReason()  ? View.VISIBLE : View.GONE);
            }
        } else {

            findViewById(ResourceIds.resourceIdUpperN2).setVisibility(metaData.isSigningReason()  ? View.VISIBLE : View.GONE);
        }

        findViewById(ResourceIds.resourceIdUpperZ).setVisibility(metaData.isContactInformation() ? View.VISIBLE : View.GONE);
        findViewById(ResourceIds.resourceIdLowerA2).setVisibility(metaData.isSigningLocation() ? View.VISIBLE : View.GONE);

        // Prefilling the inputs needs the settings. The user can edit both inputs, and for
        // signature fields performBulkSign sends the edited text.
        if (signatureSettings2 == null) return;

        if (signatureSettings2.getSignature() != null) {
            EditText contactEdit = findViewById(ResourceIds.resourceIdUpperB4);
            contactEdit.setText(signatureSettings2.getSignature().getContactInformation());

            EditText locationEdit = findViewById(ResourceIds.resourceIdUpperC4);
            locationEdit.setText(signatureSettings2.getSignature().getSigningLocation());
        }
    }

// endregion

// region Authentication config

    private void resolveAuthenticationConfig() {

        // useActiveDirectory and hasSecondaryAuth are recomputed from false on every call, so a
        // capacity picked later does not keep the earlier one's flags.
        useActiveDirectory = false;
        hasSecondaryAuth = false;

        // Without a stashed server every flag keeps the value set above. hasPassword is not reset
        // at the top of this method, so it keeps its earlier value, which is false at first.
        if (selectedSigningServer != null) {

            // USER_PASSWORD reads the primary and secondary entries. SYSTEM_PASSWORD and
            // NO_PASSWORD read their mobile-specific primary and secondary entries.
            if (keyProtection.equalsIgnoreCase("USER_PASSWORD")) {

                authProfileName = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getProfileName();
                String secondarySelection = selectedSigningServer.getAuthentications().getUserPassword().getSecondary();
                authProvider = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getProvider();
                authMechanism = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getAuthenticationMechanism();
                appId = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getAppId();
                oauth2Url = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getOAuth2Url();
                oauthScope = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getScope();
                oauthResource = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getOAuthResource();
                tenantId = selectedSigningServer.getAuthentications().getUserPassword().getPrimary().getTenantId();
                // For example, a profile name of NO_PASSWORD, an empty one or a null one gives
                // false, and any other name gives true.
                hasPassword = authProfileName != null && !authProfileName.isEmpty() && !authProfileName.equalsIgnoreCase("NO_PASSWORD");

                if (!hasSecondaryAuth) {

                    hasSecondaryAuth = secondarySelection != null && !secondarySelection.isEmpty() && !secondarySelection.equalsIgnoreCase("NO_PASSWORD");
                }

                if (hasPassword) {

                    // The directory login is chosen by profile name here and in the
                    // SYSTEM_PASSWORD branch. The NO_PASSWORD branch decides it by provider value
                    // instead.
                    if (authProfileName.equalsIgnoreCase("Active Directory")) {
                        useActiveDirectory = true;
                    }
                }

            } else if (keyProtection.equalsIgnoreCase("SYSTEM_PASSWORD")) {

                authProfileName = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getProfileName();
                String secondarySelection = selectedSigningServer.getAuthentications().getSystemPassword().getSecondaryMobile();

                authProvider = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getProvider();
                authMechanism = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getAuthenticationMechanism();
                appId = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getAppId();
                oauth2Url = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getOAuth2Url();
                oauthScope = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getScope();
                oauthResource = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getOAuthResource();
                tenantId = selectedSigningServer.getAuthentications().getSystemPassword().getPrimaryMobile().getTenantId();

                hasPassword = authProfileName != null && !authProfileName.isEmpty() && !authProfileName.equalsIgnoreCase("NO_PASSWORD");

                if (!hasSecondaryAuth) {

                    hasSecondaryAuth = secondarySelection != null && !secondarySelection.isEmpty() && !secondarySelection.equalsIgnoreCase("NO_PASSWORD");
                }

                if (hasPassword) {

                    if (authProfileName.equalsIgnoreCase("Active Directory")) {
                        useActiveDirectory = true;
                    }
                }

            } else if (keyProtection.equalsIgnoreCase("NO_PASSWORD")) {

                authProfileName = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getProfileName();
                String secondarySelection = selectedSigningServer.getAuthentications().getNoPassword().getSecondaryMobile();
                authProvider = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getProvider();
                authMechanism = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getAuthenticationMechanism();
                appId = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getAppId();
                oauth2Url = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getOAuth2Url();
                oauthScope = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getScope();
                oauthResource = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getOAuthResource();
                tenantId = selectedSigningServer.getAuthentications().getNoPassword().getPrimaryMobile().getTenantId();

                hasPassword = authProfileName != null && !authProfileName.isEmpty() && !authProfileName.equalsIgnoreCase("NO_PASSWORD");

                if (!hasSecondaryAuth) {

                    hasSecondaryAuth = secondarySelection != null && !secondarySelection.isEmpty() && !secondarySelection.equalsIgnoreCase("NO_PASSWORD");
                }

                if (hasPassword) {
                    // Reads the provider value, not the profile name, so the provider must be set
                    // whenever hasPassword is true for NO_PASSWORD keys.
                    if (authProvider.equalsIgnoreCase("ACTIVE_DIRECTORY")) {
                        useActiveDirectory = true;
                    }
                }

            } else if (keyProtection.equalsIgnoreCase("REMOTE_AUTHORISATION")) {

                // Remote authorisation clears both flags and leaves the OAuth fields from any
                // earlier capacity untouched. The sign action then goes straight to
                // performBulkSign.
                hasPassword = false;
                hasSecondaryAuth = false;
            }
        }
    }

// endregion

// region Signing actions

    private void showMethodChooser(View v) {

        // A null or empty allowed list still shows the chooser. Only a single entry goes straight
        // to the editor.
        if (allowedMethods != null && allowedMethods.length == 1) {

            openSignatureEditor(allowedMethods[0]);
        } else {

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            methodChooserFragment = SignerSelectDialog.newInstance();
            // Removes any chooser already shown under this tag so repeated taps do not stack
            // dialogs. The back stack entry lets Back dismiss it.
            Fragment prev = getFragmentManager().findFragmentByTag(methodChooserFragment.getClass().getCanonicalName());
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            methodChooserFragment.show(ft, methodChooserFragment.getClass().getCanonicalName());
        }
    }

    private void openSignaturePreview(View v) {

        Intent intent = new Intent(this, SignaturePreview.class);
        intent.putExtra("title", getString(StringIds.signaturePreview));
        // The design at selectedDesignIndex supplies the preview image URL.
        intent.putExtra("image_url", ((SignatureSettingsResponse.AppearanceDesign.AllowedDesign) signatureSettings2.getAppearance().getAppearanceDesign().getAllowedDesign().get(selectedDesignIndex)).getDesignPreviewUrl());
        startActivity(intent);
    }

    public void openSignatureEditor(String method) {

        Intent signatureEditor = new Intent(this, BulkSignatureEditor.class);
        signatureEditor.putExtra("field_type", fieldType);
        signatureEditor.putExtra("signature_method", method);
        signatureEditor.putExtra("signature_text", handSignatureText);
        // Request code 2 is the editor result handled in onActivityResult, which updates the
        // appearance and signatureImage.
        startActivityForResult(signatureEditor, 2);
    }

    /**
     * The transaction ID is stashed before finishing, so the caller can take it when it receives
     * RESULT_OK.
     */
    public void onBulkSignPerformed(String transactionId) {

        setResult(RESULT_OK);
        ObjectStash.getInstance().put("key_bulk_sign_transaction_id", transactionId);
        finish();
    }

// endregion

// region Performing signatures

    public void fetchAccountDetailWithOtp(String otpToken) {

        // The progress dialog stays up until onAccountDetailLoaded calls dismissProgress2.
        showProgress();

        GetAccountDetail getAccountDetail = new GetAccountDetail();
        // The OTP the user typed is sent with the account detail request as its OTP token.
        getAccountDetail.setOtpToken(otpToken);

        GetAccountDetailTask accDetailTask = new GetAccountDetailTask(BulkPackageSigner.this);
        accDetailTask.setDontSaveToPreferences(true);
        accDetailTask.setShowProgressDialog(false);
        accDetailTask.execute(getAccountDetail);
    }

    /**
     * Continues signing after identity is settled. OAuth result paths pass null after they have
     * set the token themselves, so identifier and token change only for a real response. The next
     * step is the OTP dialog when a secondary factor exists, and the token refresh and sign
     * otherwise.
     */
    public void onAccountDetailLoaded(GetAccountDetailResponse response) {

        if (response != null) {
            String userIdentifier = response.getUserName() + " - (" + response.getUserEmail() + ")";
            authentication.setUserIdentifier(userIdentifier);
            // The directory login identifies the user by name and email, so any earlier token is
            // cleared.
            authentication.setToken("");
        }

        dismissProgress2();

        if (hasSecondaryAuth) {

            showSigningFragment();
        } else {

            refreshTokenThenSign();
        }
    }

    public void submitCredentialsInfo() {

        // The selected CSC host becomes the platform. The credentials request then uses it with
        // the chain option, so this only works after the CSC branch has filled
        // signingCapacitySpinner.
        AppConfig.setPlatform(signingCapacitySpinner.getSelectedItem().toString());
        CredentialsInfoRequest credentialsInfoRequest = new CredentialsInfoRequest(AppConfig.getPlatform(), "chain", Boolean.TRUE, Boolean.TRUE);
        CredentialsInfoTask task = new CredentialsInfoTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, credentialsInfoRequest);

    }

    public void requestOtp(String token) {

        // The stored expiry defaults to 0 when missing. When SdkUtils reports it expired, a
        // refresh-token login runs first and the OTP request is built only in its success
        // callback. A failed refresh goes to handleUnauthorized.
        long expiryMillis = AppSettings2.getLong("expires_in", 0L);

        if (SdkUtils.isExpired(expiryMillis)) {

            AuthenticationManager.getInstance().initLogin(this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {

                    BulkSignOTP reqModel = new BulkSignOTP(token);
                    BulkSignOtpTask task = new BulkSignOtpTask(BulkPackageSigner.this, false);
                    task.setDialogWillShow(false);
                    task.execute(reqModel);
                }

                @Override
                public void onFailure(AuthenticationResponse errorResponse) {

                    handleUnauthorized(errorResponse);
                }
            });
        } else {

            // Same request as the refresh path, sent at once while the stored token is still
            // valid.
            BulkSignOTP reqModel = new BulkSignOTP(token);
            BulkSignOtpTask task = new BulkSignOtpTask(BulkPackageSigner.this, false);
            task.setDialogWillShow(false);
            task.execute(reqModel);
        }
    }

    /**
     * Routes the confirmed authentication prompt. The directory flag wins first and opens the
     * password dialog, OAUTH2 and OIDC open the external consent (result 163), and any other
     * provider opens the provider consent (result 161).
     */
    private void onAuthDialogResult(boolean isActiveDir, String provider, DialogInterface dialog, int index) {

        if (isActiveDir) {

            showPasswordDialog();

        } else if (provider.equals("OAUTH2") || provider.equals("OIDC")) {

            launchOAuth2Login(oauth2Url, oauthScope, oauthResource, appId, authProvider);

        } else {

            launchLoginActivity(appId, authProvider, tenantId);
        }
    }

    /**
     * Same expiry handling as requestOtp. Signing happens only after a successful refresh,
     * and a failure goes to handleUnauthorized.
     */
    private void refreshTokenThenSign() {

        long expiryMillis = AppSettings2.getLong("expires_in", 0L);
        if (SdkUtils.isExpired(expiryMillis)) {

            AuthenticationManager.getInstance().initLogin(BulkPackageSigner.this, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {

                    performBulkSign();
                }

                @Override
                public void onFailure(AuthenticationResponse errorResponse) {

                    handleUnauthorized(errorResponse);
                }
            });
        } else {

            performBulkSign();
        }
    }

    /**
     * The initials pass sends only the package IDs and the captured appearance as the initials
     * image, with no auth, reason, capacity or server.
     */
    private void performInitialSign() {

        BulkSignRequestModel reqModel = new BulkSignRequestModel(selectedPackageIds);
        reqModel.setHandSignatureInitialsImage(signatureImage);
        PerformBulkSign performBulkSign = new PerformBulkSign(reqModel);
        new PerformBulkSignTask(this).execute(performBulkSign);
    }

    /**
     * Builds the full request from fields and view state. It may be called straight from the menu,
     * after a token refresh, or after the OTP and directory steps have filled authentication.
     */
    private void performBulkSign() {

        BulkSignRequestModel reqModel = new BulkSignRequestModel(selectedPackageIds);

        // When a password profile exists, the password from the dialog is used unless the
        // directory login is active. Without a profile, the inline password field's text is sent,
        // which may be empty.
        if (hasPassword) {

            if (!useActiveDirectory) {

                reqModel.setUserPassword(userPassword);
                authentication.setPassword(userPassword);
            }
        } else {

            reqModel.setUserPassword(passwordEditText.getText().toString());
            authentication.setPassword(passwordEditText.getText().toString());
        }

        // Added only when an earlier initials pass stashed an image before this activity started.
        if (initialImage != null) {
            reqModel.setHandSignatureInitialsImage(initialImage);
        }

        // Reason, location and contact are optional. Each is sent only while its row is visible,
        // so the hiding done in onCreate and in applyAccessControlVisibility decides the payload.
        if (findViewById(ResourceIds.resourceIdUpperN2).getVisibility() == View.VISIBLE) {
            reqModel.setSigningReason(signingReason);
        }

        if (findViewById(ResourceIds.resourceIdLowerA2).getVisibility() == View.VISIBLE) {
            // Signature fields send the edited location text, and other field types send the
            // configured location.
            reqModel.setSigningLocation(fieldType.equalsIgnoreCase("signature")
                    ? ((EditText) findViewById(ResourceIds.resourceIdUpperC4)).getText().toString()
                    : signatureSettings2.getSignature().getSigningLocation());
        }

        if (findViewById(ResourceIds.resourceIdUpperZ).getVisibility() == View.VISIBLE) {
            reqModel.setContactInformation(signatureSettings2.getSignature().getContactInformation());
        }

        if (appearanceSpinner != null) {

            // Turns the localized spinner label back into the design key the request expects.
            String appearanceName = mapDesignName((String) appearanceSpinner.getSelectedItem());
            reqModel.setAppearanceDesign(appearanceName);
        }

        // For CSC servers this sends the selected host name as the capacity.
        if (signingCapacitySpinner != null && signingCapacitySpinner.getSelectedItem() != null) {
            reqModel.setSigningCapacity((String) signingCapacitySpinner.getSelectedItem());
        }

        // Only in-person signing creates this spinner. Its capacity name replaces any earlier
        // value, and serverName is looked up from it.
        if (inPersonCapacitySpinner != null) {

            if (inPersonCapacitySpinner.getSelectedItem() != null) {

                String capacityName = inPersonCapacitySpinner.getSelectedItem().toString();
                serverName = capacityProviderMap.get(capacityName);
                reqModel.setSigningCapacity(capacityName);
            }
        }

        if (serverName != null) {
            reqModel.setSigningServer(serverName);
        }

        // For signature fields the edited contact text replaces any contact value set above, even
        // when its row is hidden.
        if (fieldType.equalsIgnoreCase("signature")) {
            reqModel.setContactInformation(((EditText) findViewById(ResourceIds.resourceIdUpperB4)).getText().toString());
        }

        // An empty string when the last capture threw.
        reqModel.setHandSignatureImage(signatureImage);
        reqModel.setAuthentication(authentication);

        PerformBulkSign performBulkSign = new PerformBulkSign(reqModel);
        new PerformBulkSignTask(this).execute(performBulkSign);
    }

    private void showPasswordDialog() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        PackageSignDialog pwdFragment = new PackageSignDialog();
        pwdFragment.setPositiveButtonText(getString(StringIds.sign));
        // Only the directory login lets the user edit the name sent with the password.
        pwdFragment.setNameEditable(useActiveDirectory);
        // Custom capacities hide part of the dialog layout. authenticatePassword skips the login
        // task for them.
        pwdFragment.setHideLayout(isCustomCapacity);

        Fragment prev = getFragmentManager().findFragmentByTag(PackageSignDialog.class.getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        pwdFragment.show(ft, PackageSignDialog.class.getCanonicalName());
    }

    public void showProgress() {

        // Creates a new dialog only when none is showing, so repeated calls do not stack progress
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(BulkPackageSigner.this, "", getString(StringIds.pleaseWait));
        }
    }

// endregion

// region OTP / auth dialog flow

    private void showAuthenticationDialog(final boolean isActiveDir) {

        String message = getString(StringIds.authenticationMessage);
        String pulledProfileName = authProfileName;
        String pulledProvider = authProvider;

        // The localized templates use $ as a placeholder. For example, a template "Sign in with $"
        // and a profile named Corp give "Sign in with Corp".
        message = message.replace("$", pulledProfileName);

        String detailMsg = getString(StringIds.authenticationProviderMessage);

        // Gives each known provider key a display label. Any other provider leaves the $ in the
        // detail text unreplaced.
        if (isActiveDir) {

            detailMsg = detailMsg.replace("$", "Active Directory");

        } else if (pulledProvider.equalsIgnoreCase("AZURE_ACTIVE_DIRECTORY")) {

            detailMsg = detailMsg.replace("$", "Azure Active Directory");
        } else if (pulledProvider.equalsIgnoreCase("OFFICE_365")) {

            detailMsg = detailMsg.replace("$", "Microsoft Office 365");
        } else if (pulledProvider.equalsIgnoreCase("OAUTH2")) {

            detailMsg = detailMsg.replace("$", "OAuth 2.0");
        } else if (pulledProvider.equalsIgnoreCase("OIDC")) {

            detailMsg = detailMsg.replace("$", "OIDC");
        }

        final String finalProvider = pulledProvider;

        // The callback passes the directory flag and provider captured here to onAuthDialogResult.
        DialogUtils.showAlertDialog(this, message.toUpperCase(), detailMsg, false, getString(StringIds.cancel), getString(StringIds.continueButton),
                (dialog, which) -> onAuthDialogResult(isActiveDir, finalProvider, dialog, which));
    }

    /**
     * Packs everything the OTP dialog needs to finish signing by itself. It uses the same password
     * choice as performBulkSign, plus the phone number, OTP settings, credentials, package IDs,
     * capacity, design and server.
     */
    public void showSigningFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        signingFragment = new SignOtpDialog();

        Bundle args = new Bundle();
        args.putString("field_type", fieldType);

        if (hasPassword) {

            if (!useActiveDirectory) {

                args.putString("password", userPassword);
            }
        } else {

            args.putString("password", passwordEditText.getText().toString());
        }

        args.putString("signature_image", signatureImage);

        if (initialImage != null) {

            args.putString("initial_image", initialImage);
        }

        // Reads the reason again from the visible control, so edits made after onCreate are
        // included.
        args.putString("reason", getSigningReasonText());
        args.putString("mobile_number", getMobileNumber3());
        // Both OTP values are -1 when no account details are cached.
        args.putInt("otp_length", getSmsOtpLength2());
        args.putInt("otp_retry_duration", getSmsOtpRetryDuration2());
        args.putSerializable("signing_authentication", authentication);
        args.putLongArray("key_filtered_selected_packages", selectedPackageIds);

        if (signingCapacitySpinner != null) {
            args.putString("signing_capacity", (String) signingCapacitySpinner.getSelectedItem());
        }
        args.putSerializable("signature_settings", signatureSettings2);

        // Only fills a missing server from the in-person selection. That selection also replaces
        // the signing_capacity argument, and serverName keeps the looked-up value for later calls.
        if (serverName == null) {
            if (inPersonCapacitySpinner != null && inPersonCapacitySpinner.getSelectedItem() != null) {
                String capacityName = inPersonCapacitySpinner.getSelectedItem().toString();
                serverName = capacityProviderMap.get(capacityName);
                args.putString("signing_capacity", capacityName);
            }
        }

        if (appearanceSpinner != null) {
            String designName = mapDesignName((String) appearanceSpinner.getSelectedItem());
            args.putString("appearance_design", designName);
        }

        if (serverName != null) {
            args.putString("server_name", serverName);
        }

        signingFragment.setArguments(args);
        // Removes an earlier OTP dialog with the same tag before showing this one, and adds a back
        // stack entry so Back closes it.
        android.app.Fragment prev = getFragmentManager().findFragmentByTag(signingFragment.getClass().getCanonicalName());

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        signingFragment.show(ft, signingFragment.getClass().getCanonicalName());
    }

    public void showBulkSignMessage(String otp) {

        if (signingFragment != null) {
            signingFragment.showError(otp);
        }
    }

    public void authenticatePassword(String credential, String userName) {

        // Kept for performBulkSign and showSigningFragment, which send it unless the directory
        // login is active.
        userPassword = credential;
        authentication.setMechanism(authMechanism);

        // Custom capacities go straight on with an empty OTP instead of running a password login.
        if (isCustomCapacity) {

            signWithOtp("");
        } else {

            String authType = "password";
            if (useActiveDirectory) {

                authType = "active_directory";
            }

            // Logs in against the stored url with the directory type when the directory login is
            // active, and the plain password type otherwise.
            LoginAuthentication loginAuth = new LoginAuthentication(this, AppSettings2.getString("url", ""), userName, credential, authType);
            new PasswordAuthenticationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginAuth);
        }
    }

    public void signWithOtp(String smsOtp) {

        // Refreshes the reason before any signing step reads it.
        signingReason = getSigningReasonText();

        // Only signature fields continue from here. Other field types leave this call without
        // effect.
        if ("signature".equals(fieldType)) {

            if (useActiveDirectory) {

                // The directory login goes through an account detail request carrying the OTP.
                // onAccountDetailLoaded then picks the next step.
                fetchAccountDetailWithOtp(smsOtp);
            } else {

                if (hasSecondaryAuth) {

                    showSigningFragment();
                } else {

                    refreshTokenThenSign();
                }
            }
        }
    }

    public void onOtpResponse(OtpResponse response) {

        // A missing response or any status other than 200 leaves signatureImage unchanged.
        if (response == null || response.getStatusCode() != 200) return;

        signatureImage = captureSignatureImage();
    }

// endregion

// region External result callbacks

    private void launchLoginActivity(String appId, String provider, String tenantId) {

        // Result code 161 comes back in onActivityResult, which continues only for the two
        // provider keys it checks.
        OAuthConsentLauncher.startOAuthConsent(
                this,
                161,
                appId,
                provider,
                null,
                tenantId
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.debug(this, "onActivityResult");

        // Only RESULT_OK results are handled. Cancelled results are ignored, and the base class is
        // still called afterwards.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // Result of openSignatureEditor. The appearance comes from the first source
                // available: a drawn bitmap saved as temp_sign with its flag set, then non-empty
                // typed text, then the uploaded file path. For example, flag false with text "abc"
                // shows the text view.
                case 2:
                    Bitmap bitmap = SdkUtils.loadBitmapFromFile(this, "temp_sign");
                    // A RESULT_OK from the editor must carry data, because it is read here without
                    // a null check.
                    boolean isSigned = data.getBooleanExtra("hand_signature_image", false);
                    handSignatureText = data.getStringExtra("hand_signature_text");
                    String path = data.getStringExtra("uploaded_image_path");

                    if (bitmap != null && isSigned) {
                        signatureImageView.setImageBitmap(bitmap);
                        signatureImageView.setVisibility(View.VISIBLE);
                        signatureTextView.setVisibility(View.GONE);
                        useImageSignature = true;
                    } else if (handSignatureText != null && !handSignatureText.isEmpty()) {
                        signatureImageView.setVisibility(View.INVISIBLE);
                        signatureTextView.setVisibility(View.VISIBLE);
                        signatureTextView.setText(handSignatureText);
                        useImageSignature = false;
                    } else {
                        Bitmap uploadedBitmap = BitmapFactory.decodeFile(path);
                        signatureImageView.setImageBitmap(uploadedBitmap);
                        signatureImageView.setVisibility(View.VISIBLE);
                        signatureTextView.setVisibility(View.GONE);
                        useImageSignature = true;
                    }
                    // Captures again so signatureImage matches the appearance now on screen.
                    signatureImage = captureSignatureImage();

                    // A non-empty initials capture in initials-only mode calls
                    // onInitialImageReady, which is empty here.
                    if (signatureImage != null && !signatureImage.isEmpty() && "initial".equals(fieldType)) {
                        if (hasOnlyInitial) {
                            onInitialImageReady();
                        }
                    }
                    break;


                case 161:

                    if (authProvider != null) {

                        // Only these two provider keys continue here. The token saved under their
                        // stored key becomes the credential, with an empty identifier.
                        if (authProvider.equals("OFFICE_365") || authProvider.equals("AZURE_ACTIVE_DIRECTORY")) {//For Azure AD, Office365 Providers

                            String authToken = AppSettings2.getString("MICROSOFT_OAUTH_TOKEN", "");

                            authentication.setMechanism(authMechanism);
                            authentication.setToken(authToken);
                            authentication.setUserIdentifier("");
                            // Passes null so the credentials just set are kept, then goes on to
                            // the OTP dialog or to signing.
                            onAccountDetailLoaded(null);
                            break;
                        }
                    }
                    break;

                // The returned authCode is exchanged for a token by the SH CSC task in debug mode
                // and by the CSC access token task otherwise.
                case 10012:
                    if (AppConfig.isDebugMode()) {
                        SHCSCTokenRequest tokenRequest = new SHCSCTokenRequest(AppConfig.getClientId(), data.getStringExtra("authCode"), AppConfig.getCdnUrl());
                        SHCSCTokenTask shcscTokenTask = new SHCSCTokenTask(this);
                        shcscTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tokenRequest);
                    } else {
                        CSCAccessTokenRequest accessTokenRequest = new CSCAccessTokenRequest(AppConfig.getCdnUrl(), data.getStringExtra("authCode"), AppConfig.getApiHost(), null);
                        AccessTokenTask accessTokenTask = new AccessTokenTask(this);
                        accessTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessTokenRequest);
                    }
                    break;

                // Result of launchOAuth2Login. The stored code is used as the token and signing
                // continues the same way as for request code 161.
                case 163:
                    String authToken = AppSettings2.getString("CODE_OAUTH_2", "");

                    authentication.setMechanism(authMechanism);
                    authentication.setToken(authToken);
                    authentication.setUserIdentifier("");
                    onAccountDetailLoaded(null);
                    break;

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

// endregion

// region Lifecycle

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The soft input mode and the cancelled result are set after the base call. finish then
        // closes the activity in any case.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MenuIds.bulkPackageSignerMenu, menu);

        // Every field type except initials shows only the item that starts signing. Initials show
        // that item, relabelled to save, only in initials-only mode, and otherwise show the other
        // item, which stashes the initials.
        switch (fieldType) {

            case "signature":
                menu.findItem(ResourceIds.resourceIdLowerG2).setVisible(false);
                menu.findItem(ResourceIds.resourceIdLowerM3).setVisible(true);
                break;

            case "in_person":
                menu.findItem(ResourceIds.resourceIdLowerG2).setVisible(false);
                menu.findItem(ResourceIds.resourceIdLowerM3).setVisible(true);
                break;

            case "hand_signature":
                menu.findItem(ResourceIds.resourceIdLowerG2).setVisible(false);
                menu.findItem(ResourceIds.resourceIdLowerM3).setVisible(true);
                break;

            case "initial":
                if (hasOnlyInitial) {

                    menu.findItem(ResourceIds.resourceIdLowerG2).setVisible(false);
                    menu.findItem(ResourceIds.resourceIdLowerM3).setVisible(true);
                    menu.findItem(ResourceIds.resourceIdLowerM3).setTitle(StringIds.save);
                } else {

                    menu.findItem(ResourceIds.resourceIdLowerG2).setVisible(true);
                    menu.findItem(ResourceIds.resourceIdLowerM3).setVisible(false);
                    // Retitles the item even though it is hidden in this case.
                    menu.findItem(ResourceIds.resourceIdLowerM3).setTitle(StringIds.next);
                }
                break;

            default:
                menu.findItem(ResourceIds.resourceIdLowerG2).setVisible(false);
                menu.findItem(ResourceIds.resourceIdLowerM3).setVisible(true);
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == ResourceIds.resourceIdLowerG2) {

            // Rejects a visible image view with no drawable, or a visible text view with empty
            // text. Returning false leaves the menu action unhandled.
            if ((signatureImageView.isShown() && signatureImageView.getDrawable() == null) || (signatureTextView.isShown() && signatureTextView.getText().toString().isEmpty())) {
                DialogUtils.showErrorDialog(this, getString(StringIds.signatureRequired));
                return false;
            }

            // Stashes the initials under the same key onCreate reads. A later launch of this
            // activity then sends them as initialImage with the bulk request.
            if ("initial".equals(fieldType)) {

                ObjectStash.getInstance().put("key_bulk_sign_initial_image", captureSignatureImage());
                setResult(RESULT_OK);
                finish();
            }

        } else if (item.getItemId() == ResourceIds.resourceIdLowerM3) {

            if ((signatureImageView.isShown() && signatureImageView.getDrawable() == null) || (signatureTextView.isShown() && signatureTextView.getText().toString().isEmpty())) {
                DialogUtils.showErrorDialog(this, getString(StringIds.signatureRequired));
                return false;
            }

            // Captured before branching, so every route below uses the appearance currently shown.
            signatureImage = captureSignatureImage();
            signingReason = getSigningReasonText();

            // For example, a signature field on ADSS whose USER_PASSWORD capacity has an OAUTH2
            // provider goes: prompt, then external consent (163), then
            // onAccountDetailLoaded(null), then the OTP dialog or refreshTokenThenSign.
            switch (fieldType) {

                case "in_person":

                    performBulkSign();
                    break;

                case "signature":

                    if (isCscServer) {

                        submitCredentialsInfo();
                    } else {

                        if (hasPassword) {

                            if (selectedSigningServer != null) {

                                // Consent-based providers go through the provider prompt.
                                // Otherwise the directory login gets the prompt with the directory
                                // label, and everything else gets the password dialog directly.
                                if (authProvider != null &&
                                        (authProvider.equals("AZURE_ACTIVE_DIRECTORY") || authProvider.equals("OFFICE_365")
                                                || authProvider.equals("OAUTH2") || authProvider.equals("OIDC"))) {

                                    showAuthenticationDialog(false);
                                } else {

                                    if (useActiveDirectory) {

                                        showAuthenticationDialog(true);

                                    } else {

                                        showPasswordDialog();
                                    }
                                }
                            } else {

                                if (useActiveDirectory) {

                                    showAuthenticationDialog(true);
                                } else {

                                    showPasswordDialog();
                                }
                            }
                        } else {

                            // With no password step, a secondary factor still needs the OTP
                            // dialog. Otherwise the request is sent immediately, without the token
                            // refresh check.
                            if (hasSecondaryAuth) {

                                showSigningFragment();
                            } else {

                                performBulkSign();
                            }
                        }
                    }
                    break;

                // Initials are sent on their own with the captured image.
                case "initial":

                    performInitialSign();
                    break;
            }
        }

        // The base class is called after every branch, including the ones that finish the
        // activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Tints both action items, whichever one is visible.
        tintMenuItem(menu.findItem(ResourceIds.resourceIdLowerG2));
        tintMenuItem(menu.findItem(ResourceIds.resourceIdLowerM3));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug(this, "onResume");
    }

    public String captureSignatureImage() {

        String signature = "";

        try {

            // Converts the image view when useImageSignature is set and the text view otherwise.
            // Any exception is ignored and the empty string is returned.
            signature = useImageSignature ? SdkUtils.imageViewToBase64(signatureImageView) : SdkUtils.viewToBase64(signatureTextView);
        } catch (Exception ignored) {
        }

        return signature;
    }

    /**
     * Reads the key protection and the custom flag of the capacity at index. Only ADSS servers
     * with filtered capacities give a value. Every other case returns an empty value and clears
     * isCustomCapacity.
     */
    private String resolveKeyProtection(int index) {

        String keyProtection = "";
        isCustomCapacity = false;

        if (selectedSigningServer != null && selectedSigningServer.getInfo().getProvider().equals("ADSS_SERVER") && !capacities.isEmpty()) {

            keyProtection = capacities.get(index).getKeyProtection();
            isCustomCapacity = capacities.get(index).isCustom();
        }

        return keyProtection;
    }

    /**
     * Reads from the control that matches the configured selection mode. It returns null when the
     * settings have no signature section or the mode is not one of the three.
     */
    public String getSigningReasonText() {

        String selection = "";

        if (signatureSettings2.getSignature() != null) {

            selection = signatureSettings2.getSignature().getSigningReason().getSelection();
        }

        switch (selection) {

            case "fixed":
                return reasonFixedText.getText().toString();

            case "user_defined":
                return reasonUserEditText.getText().toString();

            case "pre_defined":
                return (String) reasonPreDefinedSpinner.getSelectedItem();
        }

        return null;
    }

    public int getDefaultReasonIndex() {

        int index = 0;
        // Keeps the last case-insensitive match, and 0 when nothing matches. For example, the list
        // a, b, B with value b gives 2.
        for (int i = 0; i < signatureSettings2.getSignature().getSigningReason().getList().length; i++) {

            if (signatureSettings2.getSignature().getSigningReason().getList()[i].equalsIgnoreCase(signatureSettings2.getSignature().getSigningReason().getValue())) {
                index = i;
            }
        }

        return index;
    }

    public String getMobileNumber3() {

        ProfileResponse profileResponse = AppSettings2.getUserProfile(this);

        if (profileResponse != null) {

            if (profileResponse.getGeneral() != null && profileResponse.getGeneral().getMobileNumber() != null) {
                return profileResponse.getGeneral().getMobileNumber();
            }
        }

        // An empty number is returned when no profile or mobile number is stored.
        return "";
    }

    public void dismissProgress2() {

        // Skips dismissal while the activity is finishing or destroyed, when the dialog's window
        // may already be gone.
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

// endregion

    private boolean isLevelOfAssuranceAllowed(String levelOfAssurance) {

        // Case-insensitive membership test against the stashed allowed levels.
        boolean isCapacityAllowed = false;
        for (int i = 0; i < levelOfAssurances.size(); i++) {

            if (levelOfAssurance.equalsIgnoreCase(levelOfAssurances.get(i))) {
                isCapacityAllowed = true;
                break;
            }
        }
        return isCapacityAllowed;
    }

    private String mapDesignName(String userSelectedDesignName) {

        // Compares against the current locale's labels, the same ones setupAppearanceSpinner
        // showed, and returns any other text unchanged.
        if (userSelectedDesignName.equalsIgnoreCase(getString(StringIds.handSignature))) {
            return "HAND_SIGNATURE";
        }

        if (userSelectedDesignName.equalsIgnoreCase(getString(StringIds.detailedSignature))) {
            return "DETAILED_SIGNATURE";
        }

        if (userSelectedDesignName.equalsIgnoreCase(getString(StringIds.companyLogo))) {
            return "COMPANY_LOGO";
        }

        return userSelectedDesignName;
    }

    private void launchOAuth2Login(String authUrl, String scope, String state, String clientId, String clientName) {
        // Result code 163 comes back in onActivityResult. The caller passes oauthResource in the
        // state position.
        OAuthConsentLauncher.startExternalOAuthConsent(
                this,
                163,
                authUrl,
                scope,
                clientId,
                clientName,
                null,
                state
        );
    }

    /**
     * Empty here. onActivityResult calls it once an initials-only capture is ready.
     */
    public void onInitialImageReady() {
    }

    private int getSmsOtpLength2() {

        GetAccountDetailResponse response = AccountHelper.getAccountDetail(BulkPackageSigner.this);
        // Returns -1 when no account details are cached. Otherwise it reads the plan's SMS OTP
        // length.
        return response == null ? -1 : response.getServicePlan().getSettings().getSmsOtpLength();
    }

    /**
     * Same fallback as getSmsOtpLength2, for the OTP retry duration.
     */
    private int getSmsOtpRetryDuration2() {

        GetAccountDetailResponse response = AccountHelper.getAccountDetail(BulkPackageSigner.this);
        return response == null ? -1 : response.getServicePlan().getSettings().getSmsOtpRetryDuration();
    }
}
