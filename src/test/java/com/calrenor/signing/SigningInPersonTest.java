/*
 * Taps an in-person field, checks that the signer already shows the text "Witness", then signs
 * from the menu with no editor or password step and asserts the field is signed.
 */
package com.calrenor.signing;

import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.views.dragviews.InPersonSignatureView;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

import static com.calrenor.signing.SigningSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An in-person signature typed for the witness. */
@RunWith(RobolectricTestRunner.class)
public class SigningInPersonTest {

    /** The in-person field is signed with the text the field offers. */
    @Test
    public void signsAnInPersonField() throws Exception {
        Host host = new Host();
        login(host, ANNA, ANNA_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Witnessed declaration");

        tap(field(viewer, InPersonSignatureView.class, "WitnessSignature"));
        PackageSigner signer = next(host, PackageSigner.class);
        // No signature editor is opened, so this text is what the sign action uses.
        assertEquals("Witness", ((android.widget.TextView) signer.findViewById(R.id.signatureTextView)).getText().toString());
        shadowOf(signer).clickMenuItem(R.id.actionSign);
        assertSigned(signer, viewer, "WitnessSignature");
    }
}
