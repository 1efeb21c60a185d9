/*
 * Two tests on the same package for the second account, each with its own Host and login, so
 * neither depends on the other. The first applies the initials and checks that the signer returned
 * RESULT_OK and the field became PROCESSED. The second applies the initials, then draws and signs
 * the digital field. Its key-password dialog is answered first with a wrong password and then with
 * the right one.
 */
package com.calrenor.signing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.SignatureEditor;
import com.calrenor.sdk.dialogs.PackageSignDialog;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;

import static com.calrenor.signing.SigningSteps.*;
import static standin.host.Host.dialogText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Initials and signature on one package: its initials, then its digital signature made on the server with the key's password. */
@RunWith(RobolectricTestRunner.class)
public class SigningFieldTest {

    /** The initials, with the text the signature settings give. */
    @Test
    public void appliesTheInitialsOfTheSettings() throws Exception {
        Host host = new Host();
        login(host, ERIK, ERIK_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Invoice approval 4711");

        PackageSigner signer = applyInitials(host, viewer, "Initials1");
        // RESULT_OK is read from the signer's shadow, the code it set for the activity that
        // started it.
        assertEquals(PackageSigner.RESULT_OK, shadowOf(signer).getResultCode());
        assertEquals("PROCESSED", processStatus(viewer, "Initials1"));
    }

    /** The signature, drawn, with the signing key's password after a wrong one. */
    @Test
    public void signsWithThePasswordOfTheKeyAfterAWrongOne() throws Exception {
        Host host = new Host();
        login(host, ERIK, ERIK_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Invoice approval 4711");
        // The initials of the document come before its signature.
        applyInitials(host, viewer, "Initials1");

        tap(field(viewer, DigitalSignatureView.class, "Signature1"));
        PackageSigner signer = next(host, PackageSigner.class);
        drawAndConfirm(signer, next(host, SignatureEditor.class));
        // The drawn image returned by the editor must show in the signer before signing is
        // attempted.
        assertEquals(View.VISIBLE, signer.findViewById(R.id.signatureImageView).getVisibility());

        // The first sign click is made before the loop, and after a wrong password the loop clicks
        // sign again. Each pass therefore starts by waiting for a fresh PackageSignDialog.
        shadowOf(signer).clickMenuItem(R.id.actionSign);
        for (String password : new String[] {"not-my-password", ERIK_PASSWORD}) {
            Host.waitFor(() -> signer.getFragmentManager().findFragmentByTag(PackageSignDialog.class.getCanonicalName()) != null, 10000);
            AlertDialog dialog = (AlertDialog) ((PackageSignDialog) signer.getFragmentManager().findFragmentByTag(PackageSignDialog.class.getCanonicalName())).getDialog();
            ((EditText) dialog.findViewById(R.id.signPasswordInput)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (!password.equals(ERIK_PASSWORD)) {
                // The server's message for a wrong password shows in a separate dialog, which is
                // dismissed so the retried sign action has no dialog over it.
                Host.waitFor(() -> dialogText().contains("The user name or password is incorrect."), 30000);
                ShadowDialog.getLatestDialog().dismiss();
                shadowOf(signer).clickMenuItem(R.id.actionSign);
            }
        }
        assertSigned(signer, viewer, "Signature1");
    }
}
