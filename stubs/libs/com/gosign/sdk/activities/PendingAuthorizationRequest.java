/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): the screen of the signing
 * requests that wait for this device. It lists them and approves or declines the first one with
 * the device key, through the app's SigningController, which also registers the device first.
 */
package com.gosign.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.AppState;
import app.dialogs.FingerprintDialog;
import app.keystore.ProgressHelper;
import app.keystore.SignatureManager;
import app.keystore.SigningController;

import com.gosign.sdk.apis.ras.responses.CreateCertificateResponse;
import com.gosign.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.sh80.R;

public class PendingAuthorizationRequest extends BaseActivity implements ProgressHelper.CertificateHandler {

    private Toolbar toolbar;
    private LinearLayout list;
    private Button approve, decline;
    private GetAuthorizedSigningResponse pending;
    private boolean declining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setTitle(AppState.isRegistered() ? getString(R.string.label_approve).toUpperCase() : getString(R.string.MENU_AUTHORISATION_REQUESTS));
        root.addView(toolbar);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        approve = new Button(this);
        approve.setText(R.string.label_approve);
        approve.setOnClickListener(v -> authorise(false));
        decline = new Button(this);
        decline.setText(R.string.ras_decline);
        decline.setOnClickListener(v -> authorise(true));
        root.addView(approve);
        root.addView(decline);
        setContentView(root);
        showSigningRequests(null);
        ProgressHelper.getInstance().setCertificateHandler(this);
        SigningController.getInstance(this).requestSigning();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The request the user acts on; a decline is the same request, answered as declined. */
    public GetAuthorizedSigningResponse getPendingRequest() {
        return declining ? pending.declined() : pending;
    }

    /** Lists the waiting requests; null or none leaves nothing to act on. */
    public void showSigningRequests(GetAuthorizedSigningResponse response) {
        pending = response;
        list.removeAllViews();
        boolean waiting = response != null && response.getTransactionID() != null;
        if (response != null && !waiting) addLine(getString(R.string.ras_no_requests));
        if (waiting)
            for (GetAuthorizedSigningResponse request : response.getPending()) addLine(request.getDocumentName());
        approve.setEnabled(waiting);
        decline.setEnabled(waiting);
    }

    private void addLine(String text) {
        TextView line = new TextView(this);
        line.setText(text);
        list.addView(line);
    }

    private void authorise(boolean decline) {
        declining = decline;
        try {
            SigningController.getInstance(this).checkAuthentication();
        } catch (Exception ex) {
            onApiError(null);
        }
    }

    public void showFingerprintPrompt() {
        String algorithm = pending.getHashAlgorithm() + "with" + AppState.getDeviceSettings().getDeviceKeyType();
        if (!SignatureManager.getInstance().isSupported(algorithm)) return;
        FingerprintDialog dialog = new FingerprintDialog();
        dialog.setCryptoObject(new FingerprintManager.CryptoObject(SignatureManager.getInstance().getSignature()));
        dialog.show(getFragmentManager(), "Finger Print");
    }

    /** The device-credential prompt: 25 during the registration, 30 for a request. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        try {
            if (requestCode == 25)
                SigningController.getInstance(this).requestCertificate();
            else if (requestCode == 30)
                SigningController.getInstance(this).processAuthorization(getPendingRequest());
        } catch (Exception ex) {
            onApiError(null);
        }
    }

    /** An approval is the result the screen that opened this one waits for (request code 56 of a signer). */
    public void onAuthorizationProcessed() {
        if (!declining) setResult(RESULT_OK);
        declining = false;
        SigningController.getInstance(this).fetchSigningRequest();
    }

    @Override
    public void handleError(Activity activity, CreateCertificateResponse response) {
        finish();
    }

    @Override
    public void handleSuccess(Activity activity) {
    }
}
