/*
 * Signs a digital field through the second server in the field's list, which first goes through an
 * OAuth consent page and then asks twice on every sign attempt: once for the credential PIN and
 * once for a one-time password. The test reads that password from the Host server's account store.
 * The first attempt uses a wrong PIN and must end in an error dialog after the one-time password
 * is given. The second attempt uses the right PIN and leaves the field signed.
 */
package com.calrenor.signing;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.activities.OAuthConsentActivity;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.SignatureEditor;
import com.calrenor.sdk.dialogs.PasswordDialog;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;

import static com.calrenor.signing.SigningSteps.*;
import static standin.host.Host.dialogText;
import static standin.host.Host.returnResult;
import static org.robolectric.Shadows.shadowOf;

/** A signature made by the CSC signing server, authorised with its PIN (a wrong one first) and a one-time password. */
@RunWith(RobolectricTestRunner.class)
public class SigningCscTest {

    /** Types into the PIN or one-time password dialog the signer shows and confirms. */
    private static void answer(PackageSigner signer, String value) throws Exception {
        String tag = PasswordDialog.class.getCanonicalName();
        // The PasswordDialog fragment is found by its canonical class name as tag, and its
        // AlertDialog exists only once the fragment has created it, so the wait covers both the
        // fragment and getDialog().
        Host.waitFor(() -> signer.getFragmentManager().findFragmentByTag(tag) != null && ((PasswordDialog) signer.getFragmentManager().findFragmentByTag(tag)).getDialog() != null, 20000);
        AlertDialog dialog = (AlertDialog) ((PasswordDialog) signer.getFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the fragment transactions queued by the click at once, so the next lookup by tag
        // sees their effect.
        signer.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void signsWithThePinOfTheCredentialAfterAWrongOne() throws Exception {
        Host host = new Host();
        login(host, ANNA, ANNA_PASSWORD);
        PendingViewer viewer = open(host, pending(host), "Salary review 2025", "Open#2025");

        tap(field(viewer, DigitalSignatureView.class, "Signature1"));
        // The servers that fit the field: the CSC signing service, second, is chosen.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.serverList);
        // The row is created and bound by hand from the adapter, not through layout; binding
        // position 1 gives the second server, and the click reaches that row's listener.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        OAuthConsentActivity page = next(host, OAuthConsentActivity.class);
        Host.consent(page, null, "username", ANNA, ANNA_PASSWORD);
        returnResult(viewer, page);

        PackageSigner signer = next(host, PackageSigner.class);
        drawAndConfirm(signer, next(host, SignatureEditor.class));
        // The store keeps the last OTP for this credential under "csc:" followed by the first
        // allowed host of AppConfig.
        String credential = AppConfig.getAllowedHosts().get(0);
        for (String pin : new String[] {"1111", "2468"}) {
            shadowOf(signer).clickMenuItem(R.id.actionSign);
            // The OTP from the previous attempt is recorded first, so on the second pass the wait
            // can tell a newly sent code from the old one.
            String before = Host.server().accounts().lastOtp("csc:" + credential);
            answer(signer, pin);
            Host.waitFor(() -> Host.server().accounts().lastOtp("csc:" + credential) != null
                    && !Host.server().accounts().lastOtp("csc:" + credential).equals(before), 20000);
            answer(signer, Host.server().accounts().lastOtp("csc:" + credential));
            // Only the wrong PIN leads to the error dialog, which is dismissed before the next
            // sign click.
            if (!pin.equals("2468")) {
                Host.waitFor(() -> dialogText().contains("PIN is not correct"), 20000);
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        assertSigned(signer, viewer, "Signature1");
    }
}
