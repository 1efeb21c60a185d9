/*
 * Server-side signing keys, in four flows that each build a fresh Host and log in: a typed
 * signature approved with a fingerprint on the pending-authorization screen, an uploaded camera
 * picture with an emailed one-time password, a directory user name and password, and two
 * consent-page flows sharing signsAfterConsent. Robolectric shadows supply the device state these
 * flows read: fingerprint hardware and a secure keyguard, a camera app for the capture intent, and
 * mounted storage. proceed taps sign and confirms the sign-in announcement. touch waits for a new
 * resumed fingerprint prompt and makes the shadow report success.
 */
package com.calrenor.signing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrenor.sdk.activities.OAuthConsentActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.SignatureEditor;
import com.calrenor.sdk.dialogs.PackageSignDialog;
import com.calrenor.sdk.dialogs.SignatureOtpDialog;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;
import com.gosign.sdk.activities.PendingAuthorizationRequest;
import com.sh80.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import java.time.Duration;

import standin.host.Host;

import static com.calrenor.signing.SigningSteps.*;
import static standin.host.Host.dialogText;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A field sealed or signed on the server: a key approved on the phone, the organisation key with a one-time password, and keys the directory or an identity provider unlocks. */
@RunWith(RobolectricTestRunner.class)
public class SigningKeyTest {

    /** Authorised signing with a typed signature: pending until approved with the device key, then signed. */
    @Test
    public void typedSignatureWithTheKeyApprovedOnThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These values are set before the Host is built, so every screen started later sees
        // fingerprint hardware, one enrolled fingerprint and a secure lock screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        Host host = new Host();
        login(host, ERIK, ERIK_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Service order 88");
        PackageSigner signer = signer(host, viewer, "Signature1");
        SignatureEditor editor = method(host, signer, "TEXT");
        ((EditText) editor.findViewById(R.id.signatureEditText)).setText("Erik Lind");
        editor.getActionBar().getCustomView().findViewById(R.id.confirmButton).performClick();
        returnResult(signer, editor);
        assertEquals("Erik Lind", ((TextView) signer.findViewById(R.id.signatureTextView)).getText().toString());
        assertFalse(signer.getSignatureImageData().isEmpty()); // the typed name, as the image to sign with

        ((Spinner) signer.findViewById(R.id.capacitySpinner)).setSelection(1);
        // The spinner reports its new selection through a posted message, so the looper is idled
        // to apply capacity row 1 before the sign click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(signer).clickMenuItem(R.id.actionSign);
        PendingAuthorizationRequest phone = next(host, PendingAuthorizationRequest.class);
        // The sign click only opens a pending request; the field stays UN_PROCESSED until the
        // phone approves it.
        assertEquals("UN_PROCESSED", processStatus(viewer, "Signature1"));
        // The device is linked with the fingerprint, then the request approved with it.
        Fragment prompt = touch(phone, finger, null);
        Host.waitFor(() -> dialogText().contains(phone.getString(R.string.device_linked)), 30000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> Host.texts(phone).contains("Service order 88.pdf"), 30000);
        // The requests waiting before ours are approved first.
        for (String request : new String[] {"Acme board resolution.pdf", "Acme purchase order 2025-114.pdf", "Service order 88.pdf"}) {
            Host.tapText(phone, phone.getString(R.string.label_approve));
            // Passing the last prompt makes touch wait for a new one, since the old fragment can
            // still be found under the same tag.
            prompt = touch(phone, finger, prompt);
            // Each request has to leave the list before the next approval, or the approve tap
            // could hit the same row again.
            Host.waitFor(() -> !Host.texts(phone).contains(request), 30000);
        }
        phone.onBackPressed();
        // Back closes the approval screen, and its result then reaches the signer, which completes
        // the signature.
        returnResult(signer, phone);
        assertSigned(signer, viewer, "Signature1");
    }

    /** Signing with the organisation key and, instead of a password, the one-time password the sender asks of this signer, by email (a wrong one first); the signature uploaded. */
    @Test
    public void uploadedSignatureWithTheOrganisationKeyAndAnEmailedOtpAfterAWrongOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        login(host, ERIK, ERIK_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Service order 88");
        PackageSigner signer = signer(host, viewer, "Signature1");
        SignatureEditor editor = method(host, signer, "UPLOAD");
        // A photo from the camera, cut to shape in the cropper.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // With the permission granted, storage mounted and an activity resolving
        // ACTION_IMAGE_CAPTURE, the pick button starts a chooser intent that wraps the capture
        // intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        editor.findViewById(R.id.pickImageButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The wrapped capture intent carries the output Uri where the camera app would save the
        // photo; the test writes a 300 by 100 black PNG there itself.
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = editor.getContentResolver().openOutputStream(picture)) {
            ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // No data Intent is returned, so the picture reaches the editor only through that Uri; the
        // editor then starts CropImageActivity.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, null);
        Activity cropper = next(host, CropImageActivity.class);
        Host.tapText(cropper, "Crop");
        returnResult(editor, cropper);
        editor.getActionBar().getCustomView().findViewById(R.id.confirmButton).performClick();
        returnResult(signer, editor);
        assertEquals(View.VISIBLE, signer.findViewById(R.id.signatureImageView).getVisibility());

        shadowOf(signer).clickMenuItem(R.id.actionSign);
        String tag = SignatureOtpDialog.class.getCanonicalName();
        Host.waitFor(() -> signer.getFragmentManager().findFragmentByTag(tag) != null, 20000);
        AlertDialog dialog = (AlertDialog) ((SignatureOtpDialog) signer.getFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.findViewById(R.id.tvWhereEmail).performClick();
        // The code field shows half a second after the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Same key format as the electronic field: "sign:", package id, document id and field
        // name, joined by colons.
        String key = "sign:" + viewer.getWorkflowDetails().getPackageId() + ":" + field(viewer, DigitalSignatureView.class, "Signature1").getFieldResponse().getDocumentID() + ":Signature1";
        Host.waitFor(() -> Host.server().accounts().lastOtp(key) != null, 20000);
        enterOtps(dialog, key);
        assertSigned(signer, viewer, "Signature1");
    }

    /** Signing with the key the directory unlocks: the directory user name and password in the signing dialog, a wrong password first. */
    @Test
    public void signsWithTheDirectoryPasswordAfterAWrongOne() throws Exception {
        Host host = new Host();
        login(host, ANNA, ANNA_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Salary review 2025", "Open#2025");
        // The trailing 2 is the server row, passed the same way signsAfterConsent passes its
        // server argument.
        PackageSigner signer = signer(host, viewer, "Signature1", 2);
        drawAndConfirm(signer, next(host, SignatureEditor.class));
        String tag = PackageSignDialog.class.getCanonicalName();
        for (String password : new String[] {"not-my-password", ANNA_PASSWORD}) {
            // Unlike the key-password flow, every pass begins with proceed, because each attempt
            // goes through the sign action and its confirmation again.
            proceed(signer);
            Host.waitFor(() -> signer.getFragmentManager().findFragmentByTag(tag) != null, 10000);
            AlertDialog dialog = (AlertDialog) ((PackageSignDialog) signer.getFragmentManager().findFragmentByTag(tag)).getDialog();
            ((EditText) dialog.findViewById(R.id.signUserNameInput)).setText(ANNA);
            ((EditText) dialog.findViewById(R.id.signPasswordInput)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (!password.equals(ANNA_PASSWORD)) {
                // Only the word "incorrect" is matched, so any error text containing it ends the
                // wait.
                Host.waitFor(() -> dialogText().contains("incorrect"), 30000);
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        assertSigned(signer, viewer, "Signature1");
    }

    /** Signing with the key an identity provider unlocks: the sign request carries what its consent page hands back. */
    @Test
    public void signsAfterTheIdentityProvidersConsent() throws Exception {
        // Server row 2 with capacity row 1; the consent page keeps its own address.
        signsAfterConsent(2, 1, false);
    }

    /** Signing with the key Microsoft's sign-in (Azure Active Directory) unlocks: its token signs. */
    @Test
    public void signsAfterMicrosoftsConsent() throws Exception {
        // Server row 3 with capacity row 0; the consent page is pointed at the Host server's
        // authorize endpoint.
        signsAfterConsent(3, 0, true);
    }

    /** Signs Signature1 with the capacity of the server in the given rows; Microsoft's page is played by the stand-in's. */
    private static void signsAfterConsent(int server, int capacity, boolean microsoft) throws Exception {
        Host host = new Host();
        login(host, ANNA, ANNA_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Salary review 2025", "Open#2025");
        PackageSigner signer = signer(host, viewer, "Signature1", server);
        drawAndConfirm(signer, next(host, SignatureEditor.class));
        ((Spinner) signer.findViewById(R.id.capacitySpinner)).setSelection(capacity);
        // Idling applies the posted spinner selection before proceed signs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        proceed(signer);
        OAuthConsentActivity page = next(host, OAuthConsentActivity.class);
        // When microsoft is set, the consent page gets the Host server's "/idp/authorize" URL;
        // otherwise it gets null.
        Host.consent(page, microsoft ? Host.server().url() + "/idp/authorize" : null, "email", ANNA, ANNA_PASSWORD);
        returnResult(signer, page);
        assertSigned(signer, viewer, "Signature1");
    }

    /** Signs, and goes on to the sign-in the signer announces. */
    private static void proceed(PackageSigner signer) {
        // The latest dialog after the sign click is the androidx AlertDialog announcing the
        // sign-in; its positive button continues to it.
        shadowOf(signer).clickMenuItem(R.id.actionSign);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Fragment touch(PendingAuthorizationRequest screen, ShadowFingerprintManager finger, Fragment previous) throws Exception {
        // A one-element array lets the lambda store the fragment it found, which a plain local
        // variable could not hold.
        Fragment[] prompt = new Fragment[1];
        // The prompt must differ from the previous one and be resumed, so that success is reported
        // to a prompt that is listening.
        Host.waitFor(() -> (prompt[0] = screen.getFragmentManager().findFragmentByTag("Finger Print")) != null && prompt[0] != previous && prompt[0].isResumed(), 30000);
        // The shadow reports success to the callback the prompt registered; the prompt is returned
        // so the next call can tell it apart.
        finger.authenticationSucceeds();
        return prompt[0];
    }
}
