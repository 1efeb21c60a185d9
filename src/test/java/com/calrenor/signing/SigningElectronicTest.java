/*
 * Taps an electronic signature field, draws a signature, and signs with the action that asks for a
 * one-time password, reading the expected code from the server's account store. After the field is
 * asserted signed, the signer's result goes back to the viewer and the package is finished. The
 * server is then polled until it names the next signer.
 */
package com.calrenor.signing;

import android.app.AlertDialog;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.SignatureEditor;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.dialogs.SignatureOtpDialog;
import com.calrenor.sdk.views.dragviews.ElectronicSignatureView;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

import static com.calrenor.signing.SigningSteps.*;
import static standin.host.Host.returnResult;
import static org.robolectric.Shadows.shadowOf;

/** An electronic signature, drawn, with the one-time password its field asks for after a wrong one; the next signer's turn follows. */
@RunWith(RobolectricTestRunner.class)
public class SigningElectronicTest {

    @Test
    public void signsAnElectronicFieldWithItsOtpAfterAWrongOne() throws Exception {
        Host host = new Host();
        login(host, ANNA, ANNA_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Office lease renewal");

        ElectronicSignatureView field = field(viewer, ElectronicSignatureView.class, "SignatureTenant");
        tap(field);
        PackageSigner signer = next(host, PackageSigner.class);
        drawAndConfirm(signer, next(host, SignatureEditor.class));
        shadowOf(signer).clickMenuItem(R.id.actionSignWithAuthentication);
        // For package P and document D this gives "sign:P:D:SignatureTenant", the key under which
        // the server records the code sent for this field.
        String key = "sign:" + viewer.getWorkflowDetails().getPackageId() + ":" + field.getFieldResponse().getDocumentID() + ":SignatureTenant";
        // Waiting until a code exists for the key ensures one has been issued before the dialog is
        // fetched and answered.
        Host.waitFor(() -> Host.server().accounts().lastOtp(key) != null, 20000);
        AlertDialog dialog = (AlertDialog) ((SignatureOtpDialog) signer.getFragmentManager().findFragmentByTag(SignatureOtpDialog.class.getCanonicalName())).getDialog();
        enterOtps(dialog, key);
        assertSigned(signer, viewer, "SignatureTenant");
        // Signed, the signer finishes: the co-tenant's turn comes.
        returnResult(viewer, signer);
        shadowOf(viewer).clickMenuItem(R.id.actionFinish);
        // Each poll sends a fresh GetWorkflowDetails request instead of reading
        // viewer.getWorkflowDetails(), so the change of turn shows once the finish has been
        // processed.
        Host.waitFor(() -> "Olga Ottosson".equals(((GetWorkflowDetailsResponse) new GetWorkflowDetails(viewer.getWorkflowDetails().getPackageId()).send()).getNextSigner()), 20000);
    }
}
