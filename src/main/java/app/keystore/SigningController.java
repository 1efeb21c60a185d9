/*
 * Drives approval on the device. It checks the lock screen, picks fingerprint or device-credential
 * confirmation from the API level and from whether the settings demand biometrics, registers the
 * device by sending a PKCS#10 request for a certificate, and signs and returns authorization
 * requests. A single instance keeps deviceSettings, which onDeviceSettingsLoaded must set before
 * startAuthentication, the dialog methods, requestCertificate or onCertificateCreated use it. It
 * also keeps a static activity that every getInstance call replaces. Each network step follows one
 * pattern: when the stored refresh token is valid, it refreshes the token first and runs the task
 * in the success callback; otherwise it runs the task at once on the thread-pool executor.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import app.AppState;
import app.Constants;
import app.Resources2;
import app.dialogs.FingerprintDialog;
import app.tasks.DeviceCheckTask;
import app.tasks.api.CreateCertificateTask;
import app.tasks.api.GetDeviceSettingsTask;
import app.tasks.api.GetSigningRequestTask;
import app.tasks.api.ProcessAuthTask;
import app.utils.DeviceUtils;
import app.utils.DialogUtils;

import com.gosign.sdk.activities.BaseActivity;
import com.gosign.sdk.activities.PendingAuthorizationRequest;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.gosign.sdk.apis.ras.CreateCertificate;
import com.gosign.sdk.apis.ras.GetDeviceSettings;
import com.gosign.sdk.apis.ras.GetSigningRequest;
import com.gosign.sdk.apis.ras.ProcessAuthorizationRequest;
import com.gosign.sdk.apis.ras.requests.CreateCertificateRequest;
import com.gosign.sdk.apis.ras.responses.CreateCertificateResponse;
import com.gosign.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.gosign.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.gosign.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import org.spongycastle.pkcs.PKCS10CertificationRequest;

public class SigningController {

    private static SigningController instance;
    /**
     * Static and overwritten on each getInstance call, so all dialogs, prompts and tasks use the
     * activity passed most recently. Several methods cast it to BaseActivity or
     * PendingAuthorizationRequest, so it must implement them.
     */
    private static Activity activity;
    /**
     * Set by onDeviceSettingsLoaded. checkAuthentication does not use it and reads the settings
     * kept in AppState instead.
     */
    private GetDeviceSettingsResponse deviceSettings;

    private SigningController(){

    }

    /**
     * The activity is replaced even when the instance already exists, so callers pass their
     * current activity each time.
     */
    public static SigningController getInstance(Activity sActivity){
        activity = sActivity;
        if(instance == null)
            instance = new SigningController();
        return instance;
    }

    public void checkAuthentication() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        GetDeviceSettingsResponse deviceSettings = AppState.getDeviceSettings();
        // Starts from the default for the key type, which is null for any type other than exactly
        // RSA or ECDSA.
        String signatureAlgorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
        int currentApiVersion = Build.VERSION.SDK_INT;
        // On API 21 and 22 only the device credential prompt can be used. The algorithm is rebuilt
        // from the pending request's hash algorithm when it has one, e.g. hash SHA512 with key
        // type RSA gives SHA512withRSA. Below API 21 neither branch runs and no prompt appears.
        if (currentApiVersion == Build.VERSION_CODES.LOLLIPOP || currentApiVersion == Build.VERSION_CODES.LOLLIPOP_MR1) {
            signatureAlgorithm = ((PendingAuthorizationRequest) activity).getPendingRequest().getHashAlgorithm() != null ? ((PendingAuthorizationRequest) activity).getPendingRequest().getHashAlgorithm() + "with" + deviceSettings.getDeviceKeyType() : signatureAlgorithm;
            // The prompt, with request code 30, is shown only if SignatureManager supports the
            // algorithm; otherwise the method returns silently.
            if (SignatureManager.getInstance().isSupported(signatureAlgorithm)) {
                showDeviceCredentialPrompt(30);
            }
        } else if (currentApiVersion >= Build.VERSION_CODES.M) {
            //if finger print is required
            if (deviceSettings.isBiometricRequired()) {
                //check if the device is fitted with fingerprint scanner
                if (hasFingerprint()) {
                    ((PendingAuthorizationRequest) activity).showFingerprintPrompt();
                } else {
                    DialogUtils.showError(activity, activity.getString(Resources2.finger_print_not_enrolled));
                }
            } else {//if finger print is not required by the server
                //set the signature algorithm using the hash algorithm if it is not null,
                // otherwise use the assigned signature algorithm e.g. SHA256withRSA
                signatureAlgorithm = ((PendingAuthorizationRequest) activity).getPendingRequest().getHashAlgorithm() != null ? ((PendingAuthorizationRequest) activity).getPendingRequest().getHashAlgorithm() + "with" + deviceSettings.getDeviceKeyType() : signatureAlgorithm;
                // An unsupported algorithm ends here with no prompt and no message.
                if (SignatureManager.getInstance().isSupported(signatureAlgorithm)) {
                    //if the device has fingerprint scanner
                    if (hasFingerprint()) {
                        ((PendingAuthorizationRequest) activity).showFingerprintPrompt();
                    } else {
                        //show device authentication prompt - pin, pattern, password
                        //if provided in the device
                        showDeviceCredentialPrompt(30);
                    }
                }
            }
        }
    }

    /**
     * Uses the deviceSettings field, so it must follow onDeviceSettingsLoaded. Unlike
     * checkAuthentication, it separates three fingerprint states on API 23 and up: hardware with
     * enrollment opens the fingerprint dialog, hardware without enrollment asks the user to
     * enroll, and no hardware reports fingerprint as unsupported.
     */
    public void startAuthentication(){
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion == Build.VERSION_CODES.LOLLIPOP || currentApiVersion == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Fingerprint APIs need API 23, so settings that require biometrics cannot be met on
            // API 21 and 22.
            if (! deviceSettings.isBiometricRequired() ) {
                showCredentialDialog();
            }else {
                //fingerprint credential required, not available on android versions below 23
                DialogUtils.showMessage(activity, activity.getString(Resources2.finger_print_not_supported));
            }
        }else if(currentApiVersion >= Build.VERSION_CODES.M){
            //if finger print is required
            if (deviceSettings.isBiometricRequired()) {
                //check if the device is fitted with fingerprint scanner
                if (isFingerprintAvailable() && hasFingerprint()) {
                    showFingerprintDialog();
                } else if (isFingerprintAvailable() && !hasFingerprint()){
                    //register finger print scanner
                    DialogUtils.showMessage(activity, activity.getString(Resources2.finger_print_not_enrolled));
                }else {
                    DialogUtils.showMessage(activity, activity.getString(Resources2.finger_print_not_supported));
                }
            } else {//if finger print is not required by the server
                //if the device has fingerprint scanner
                if (isFingerprintAvailable() && hasFingerprint()) {
                    showFingerprintDialog();
                } else {
                    //show device authentication prompt - pin, pattern, password
                    //if provided in the device
                    showCredentialDialog();
                }
            }
        }
    }

    /**
     * Runs DeviceCheckTask first and opens the fingerprint dialog only in its onComplete callback.
     * The flag passed to the task is true only when biometrics are optional, whereas
     * showCredentialDialog always passes true.
     */
    public void showFingerprintDialog(){
        new DeviceCheckTask((BaseActivity) activity, !deviceSettings.isBiometricRequired(), deviceSettings, new SigningController.Callback() {
            @Override
            public void onComplete() {
                try {
                    String signatureAlgorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    if (SignatureManager.getInstance().isSupported(signatureAlgorithm)) {
                        FingerprintDialog newFragment = new FingerprintDialog();
                        // The CryptoObject wraps the Signature from SignatureManager, so the
                        // fingerprint match is tied to that Signature object.
                        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(SignatureManager.getInstance().getSignature());
                        newFragment.setCryptoObject(cryptoObject);
                        if (!newFragment.isAdded()) {
                            newFragment.show(activity.getFragmentManager(), "Finger Print");
                        }
                    }
                }catch (Exception ex){
                    // Any failure while building the Signature or showing the dialog is reported
                    // as fingerprint not supported.
                    ex.printStackTrace();
                    DialogUtils.showError(activity, activity.getString(Resources2.finger_print_not_supported));
                }
            }
        }).execute();
    }

    /**
     * Runs the same device check, then opens the lock-screen prompt with request code 25, which
     * differs from the 30 used by checkAuthentication. Failures report the device as not secure.
     */
    public void showCredentialDialog(){
        new DeviceCheckTask((BaseActivity) activity, true, deviceSettings, new SigningController.Callback() {
            @Override
            public void onComplete() {
                try {
                    String signatureAlgorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    if (SignatureManager.getInstance().isSupported(signatureAlgorithm)){
                        showDeviceCredentialPrompt(25);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    DialogUtils.showError(activity, activity.getString(Resources2.device_not_secure));
                }
            }
        }).execute();
    }

    /**
     * creates a CSR, registers this device with it and requests a certificate
     */
    public void requestCertificate() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // The CSR's subject also carries the device identifier that is sent to the server.
        PKCS10CertificationRequest csr = CertificateManager.getInstance().createCsr();
        String subject = csr.getSubject().toString();
        // Takes the value of the second comma-separated part of the subject, e.g. a subject
        // A=x,B=dev42 gives dev42. The subject needs at least two parts, the second containing
        // '=', or the indexing throws ArrayIndexOutOfBoundsException.
        String orgSerial = subject.split(",")[1].split("=")[1];
        // The DER-encoded CSR goes to the server as Base64 text.
        String base64Encoded = CertificateManager.toBase64(csr.getEncoded());
        final CreateCertificateRequest mCertificateRequest = new CreateCertificateRequest();
        mCertificateRequest.setCsr(base64Encoded);
        GetRegisteredDevicesResponse.RegisteredDevices device = new GetRegisteredDevicesResponse.RegisteredDevices();
        device.setDeviceId(orgSerial);
        device.setDeviceName(DeviceUtils.getDeviceName());
        // Both the biometric flag and the secure-element flag report only whether fingerprint
        // hardware is present.
        device.setBiometric(isFingerprintAvailable());
        device.setSecureElement(isFingerprintAvailable());
        mCertificateRequest.setDevice(device);
        // The certificate request is sent after a token refresh when the refresh token is valid,
        // and directly otherwise.
        if(DeviceUtils.isTokenValid(AppState.getRefreshToken())) {
            ProgressHelper.getInstance().showProgress(activity, "refresh_token");
            ProgressHelper.getInstance().refreshToken(new ProgressHelper.ProgressListener() {
                    @Override
                    public void onError(Response response) {
                        ((BaseActivity) activity).onApiError(response);
                    }
                    @Override
                    public void onSuccess(Response responseObj) {
                        ((BaseActivity) activity).onTokenRefreshed((AuthenticationResponse) responseObj);
                        CreateCertificate mCreateCertificateRequest = new CreateCertificate(mCertificateRequest);
                        new CreateCertificateTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCreateCertificateRequest);
                    }
            }, activity);
        }else {
            CreateCertificate mCreateCertificateRequest = new CreateCertificate(mCertificateRequest);
            new CreateCertificateTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCreateCertificateRequest);
        }
        // The ID is stored on deviceSettings right away, before the asynchronous request finishes,
        // so onCertificateCreated later saves settings that already carry it. This step needs
        // deviceSettings to be set.
        deviceSettings.setDeviceID(orgSerial);
    }

    /**
     * Shows the server's error description when it is present and non-empty, or a generic
     * certificate error otherwise, including for a null response. Pressing OK passes the response
     * to the certificate handler if one is registered.
     */
    public void showCertificateError(final CreateCertificateResponse response){
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (ProgressHelper.getInstance().getCertificateHandler() != null)
                    ProgressHelper.getInstance().getCertificateHandler().handleError(activity, response);
            }
        };
        if(response !=null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()){
            DialogUtils.showErrorDialog(activity
                    , response.getErrorDescription()
                    , okListener);
        }else {
            DialogUtils.showErrorDialog(activity
                    , activity.getString(Resources2.certificate_error)
                    , okListener);
        }
    }

    /**
     * Fetches device settings from the server, refreshing the token first when the refresh token
     * is valid.
     */
    public void refreshDeviceSettings(){
        if(DeviceUtils.isTokenValid(AppState.getRefreshToken())) {
            ProgressHelper.getInstance().showProgress(activity, "refresh_token");
            ProgressHelper.getInstance().refreshToken(new ProgressHelper.ProgressListener() {
                    @Override
                    public void onError(Response response) {
                        ((BaseActivity) activity).onApiError(response);
                    }
                    @Override
                    public void onSuccess(Response responseObj) {
                        ((BaseActivity) activity).onTokenRefreshed((AuthenticationResponse) responseObj);
                        GetDeviceSettings mGetDeviceSettingsRequest = new GetDeviceSettings();
                        new GetDeviceSettingsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGetDeviceSettingsRequest);
                    }
            }, activity);
        }else {
            GetDeviceSettings mGetDeviceSettingsRequest = new GetDeviceSettings();
            new GetDeviceSettingsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGetDeviceSettingsRequest);
        }
    }

    /**
     * Maps a key type to a SHA-256 signature name, matching case exactly: RSA gives SHA256withRSA,
     * ECDSA gives SHA256withECDSA, and anything else, such as rsa or EC, gives null. A null key
     * type makes the String switch throw NullPointerException.
     */
    public String getSignatureAlgorithm(String keyType){
        String signatureAlg = null;
        switch (keyType){
            case "RSA":
                signatureAlg = "SHA256withRSA";
                break;
            case "ECDSA":
                signatureAlg = "SHA256withECDSA";
                break;
        }
        return signatureAlg;
    }

    /**
     * Settings are stored before the security check, so they stay available even when the device
     * has no secure lock and the flow stops with a message.
     */
    public void onDeviceSettingsLoaded(final GetDeviceSettingsResponse deviceSettings){
        this.deviceSettings = deviceSettings;
        if(!isDeviceSecure()){
            DialogUtils.showMessage(activity, activity.getString(Resources2.device_not_secure));
            return;
        }
        try {
                // getInstance with the same activity returns this object, so this is in effect a
                // call to startAuthentication; its exceptions are only printed.
                SigningController.getInstance(activity).startAuthentication();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A registered device fetches its signing request at once; otherwise device settings are
     * requested from the server.
     */
    public void requestSigning(){
        if(AppState.isRegistered()){
            fetchSigningRequest();
        }else {
            refreshDeviceSettings();
        }
    }

    /**
     * True when the keyguard is secured by a PIN, pattern or password, or when a SIM is locked.
     * The flows that call this stop without it.
     */
    public boolean isDeviceSecure(){
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * Requires both fingerprint hardware and at least one enrolled fingerprint; a null manager
     * gives false.
     */
    @TargetApi(23)
    public boolean hasFingerprint(){
        FingerprintManager fingerPrintManager = activity.getSystemService(FingerprintManager.class);
        return fingerPrintManager != null && fingerPrintManager.isHardwareDetected() && fingerPrintManager.hasEnrolledFingerprints();
    }

    /**
     * Checks the hardware only, not enrollment. Below API 23, or when the lookup throws, e.g.
     * because no FingerprintManager service exists, it returns false.
     */
    public boolean isFingerprintAvailable(){
        boolean  hasFingerPrintHardware = false;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasFingerPrintHardware = activity.getSystemService(FingerprintManager.class).isHardwareDetected();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return hasFingerPrintHardware;
    }

    /**
     * The platform returns a null intent when no secure lock screen is set, and any exception
     * while building or starting the prompt shows the device-not-secure error. The result comes
     * back to the activity under requestCode.
     */
    public void showDeviceCredentialPrompt(int requestCode){
        try {
            KeyguardManager  keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent("", "");
            activity.startActivityForResult(intent, requestCode);
        }catch (Exception ex){
            DialogUtils.showError(activity, activity.getString(Resources2.device_not_secure));
        }
    }

    /**
     * Builds the signed reply for an authorization request. The request is decoded from Base64,
     * both empty DeviceID forms are filled with the stored device ID, the resulting text is
     * signed, and a Signature element is placed just before the closing AuthorisationData tag
     * before the whole text is re-encoded. Example:
     * <AuthorisationData><DeviceID/></AuthorisationData> with ID d1 is signed as
     * <AuthorisationData><DeviceID>d1</DeviceID></AuthorisationData> and sent as that same text
     * with <Signature>...</Signature> inserted before </AuthorisationData>.
     */
    public void processAuthorization(final GetAuthorizedSigningResponse authorizedSigningResponse) throws IOException, KeyStoreException, NoSuchAlgorithmException, SignatureException, CertificateException {
        //replace the DeviceID tags with retrieved device id value

        final String decodedRequest = new String(Base64.decode(authorizedSigningResponse.getRequest(), Base64.NO_WRAP))
                .replace("<DeviceID/>", "<DeviceID>" + AppState.getDeviceSettings().getDeviceID() + "</DeviceID>")
                .replace("<DeviceID></DeviceID>", "<DeviceID>" + AppState.getDeviceSettings().getDeviceID() + "</DeviceID>");
        //sign the decoded request
        String signatureValue = android.util.Base64.encodeToString(SignatureManager.getInstance().sign(decodedRequest.getBytes()), android.util.Base64.NO_WRAP);
        //Re-construct the request and add the Signature tags
        String signedRequest = decodedRequest.replace("</AuthorisationData>", "");
        // The signature covers the text with the device ID but without the Signature element, so
        // the device ID replacement must stay before signing. The digest method comes from the
        // pending request's hash algorithm, or SHA256 when it has none. The replace call removes
        // every closing AuthorisationData tag, and one is added back at the end.
        String beforeEncryption = signedRequest + "<Signature><DigestMethod>"
                +(((PendingAuthorizationRequest)activity).getPendingRequest().getHashAlgorithm() != null ? ((PendingAuthorizationRequest)activity).getPendingRequest().getHashAlgorithm() : "SHA256")+"</DigestMethod><SignatureValue>"
                +signatureValue+"</SignatureValue></Signature></AuthorisationData>";
        //Encode the final signed request
        final String authRequest = android.util.Base64.encodeToString(beforeEncryption.getBytes(), Base64.NO_WRAP);

        // The transaction ID from the response pairs the encoded reply with its request. The token
        // refresh follows the same rule as the other calls.
        if(DeviceUtils.isTokenValid(AppState.getRefreshToken())){
            ProgressHelper.getInstance().showProgress(activity, "refresh_token");
            ProgressHelper.getInstance().refreshToken(new ProgressHelper.ProgressListener() {
                    @Override
                    public void onError(Response response) {
                        ((BaseActivity) activity).onApiError(response);
                    }
                    @Override
                    public void onSuccess(Response responseObj) {
                        ((BaseActivity) activity).onTokenRefreshed((AuthenticationResponse) responseObj);
                        ProcessAuthorizationRequest request = new ProcessAuthorizationRequest(authorizedSigningResponse.getTransactionID(), authRequest);
                        new ProcessAuthTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                    }
            }, activity);
        }else {
            ProcessAuthorizationRequest request =
                new ProcessAuthorizationRequest(authorizedSigningResponse.getTransactionID(), authRequest);
            new ProcessAuthTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * Requests the pending signing request, refreshing the token first when the refresh token is
     * valid.
     */
    public void fetchSigningRequest() {
        if(DeviceUtils.isTokenValid(AppState.getRefreshToken())) {
            ProgressHelper.getInstance().showProgress(activity, "refresh_token");
            ProgressHelper.getInstance().refreshToken(new ProgressHelper.ProgressListener() {
                    @Override
                    public void onError(Response response) {
                        ((BaseActivity) activity).onApiError(response);
                    }
                    @Override
                    public void onSuccess(Response responseObj) {
                        ((BaseActivity) activity).onTokenRefreshed((AuthenticationResponse) responseObj);
                        GetSigningRequest mGetSigningRequestTask = new GetSigningRequest();
                        new GetSigningRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGetSigningRequestTask);
                    }
            }, activity);
        }else {
            GetSigningRequest mGetSigningRequestTask = new GetSigningRequest();
            new GetSigningRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGetSigningRequestTask);
        }
    }

    /**
     * Stops with an error when the device has no secure lock; otherwise fetches the signing
     * request again.
     */
    public void retrySigning(){
        if(!isDeviceSecure()){
            DialogUtils.showError(activity, activity.getString(Resources2.device_not_secure));
            return;
        }
        fetchSigningRequest();
    }

    public void onCertificateCreated(CreateCertificateResponse response) {
        // The device is marked registered only after the certificate is stored. A failure to store
        // the certificate shows the certificate error.
        try {
            CertificateManager.getInstance().storeCertificate(response.getAlias(), response.getCertificate());
            AppState.saveDeviceSettings(deviceSettings);
            AppState.setRegistered(true);
        }catch (Exception ex){
            ex.printStackTrace();
            showCertificateError(response);
            return;
        }
        // The toolbar title is changed only when the activity implements
        // PendingAuthorizationRequest.
        if(activity instanceof PendingAuthorizationRequest) {
            ((PendingAuthorizationRequest) activity).getToolbar().setTitle(activity.getString(Resources2.label_approve).toUpperCase());
        }
        // Confirming the linked-device dialog first lets a registered certificate handler react,
        // then retries signing, which rechecks device security and fetches the signing request.
        DialogUtils.showInfoDialog(activity, activity.getString(Resources2.device_linked), Constants.DIALOG_TYPE, ProgressHelper.getDialogIcon(), activity.getString(Resources2.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ProgressHelper.getInstance().getCertificateHandler() != null)
                    ProgressHelper.getInstance().getCertificateHandler().handleSuccess(activity);
                SigningController.this.retrySigning();
            }
        });
    }


    /**
     * Passed to DeviceCheckTask; showFingerprintDialog and showCredentialDialog continue their
     * flow in onComplete.
     */
    public interface Callback{
        void onComplete();
    }
}
