/*
 * Walks the bulk flow from login to result: two pending packages are marked in the listing,
 * signing starts from its menu, and a server is picked in the BulkSigning dialog. A signature is
 * then drawn in BulkPackageSigner, and the signer's result is passed back to the bulk screen with
 * returnResult. Each screen is fetched only after the action that starts it. The
 * password-protected package is expected to be reported as protected, while the other one ends as
 * Completed.
 */
package com.calrenor.signing;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.activities.BulkSignatureEditor;
import com.calrenor.sdk.activities.BulkSigning;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;

import static com.calrenor.signing.SigningSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Packages chosen in the pending list are signed together; a package protected by a password is left out. */
@RunWith(RobolectricTestRunner.class)
public class SigningBulkTest {

    @Test
    public void signsTheChosenPackagesTogether() throws Exception {
        Host host = new Host();
        login(host, ANNA, ANNA_PASSWORD);
        PackageListing listing = pending(host);
        row(listing, "Office lease renewal").findViewById(R.id.document_cell_layout).performLongClick();
        row(listing, "Salary review 2025").findViewById(R.id.document_cell_layout).performClick();
        shadowOf(listing).clickMenuItem(R.id.action_sign);

        BulkSigning bulk = next(host, BulkSigning.class);
        String rows = String.join(" / ", Host.texts(bulk));
        // The joined row texts serve as the assertion message, so a failure shows what the bulk
        // screen listed instead of the protection notice.
        assertTrue(rows, rows.contains("The package is protected"));
        ((Button) bulk.findViewById(R.id.bulkSignButton)).performClick();
        // More than one signing server: the first, the one that signs on the server, is chosen.
        Dialog servers = ShadowDialog.getLatestDialog();
        RecyclerView list = servers.findViewById(R.id.serverList);
        // The dialog's RecyclerView has no view holders until it is measured and laid out, so
        // without these two calls findViewHolderForAdapterPosition(0) would return null; 480 by
        // 800 only needs to fit the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        BulkPackageSigner signer = next(host, BulkPackageSigner.class);
        // The signature is drawn: "Change", then the first method offered, drawing.
        signer.findViewById(R.id.resourceIdUpperV).performClick();
        // Idling the main looper lets the method chooser dialog, posted by the click, appear
        // before it is fetched as the latest dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list2 = Host.listIn(chooser.getWindow().getDecorView());
        list2.performItemClick(list2.getAdapter().getView(0, null, list2), 0, 0);
        drawAndConfirm(signer, next(host, BulkSignatureEditor.class));
        shadowOf(signer).clickMenuItem(R.id.resourceIdLowerM3);
        // Signing finishes off the main thread, so the test polls for up to 30 seconds before
        // handing the signer's result to the bulk screen.
        Host.waitFor(signer::isFinishing, 30000);
        returnResult(bulk, signer);
        Host.waitFor(() -> String.join(" / ", Host.texts(bulk)).contains("Completed"), 30000);
        String done = String.join(" / ", Host.texts(bulk));
        // Both the upper-case summary and the row line, package name then a newline then
        // "Completed", must be present.
        assertTrue(done, done.contains("COMPLETED") && done.contains("Office lease renewal\nCompleted"));
    }
}
