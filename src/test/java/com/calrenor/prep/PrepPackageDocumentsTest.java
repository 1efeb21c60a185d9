/*
 * Drives one package through the preparer's document actions and checks the server after each of
 * them. Three PDFs are added, the first row is dragged below the second, and the new first row is
 * renamed. The third row is deleted, the first gets a template found by a search that runs after
 * the templates screen is recreated, and the second is certified. The steps depend on their order,
 * because each menu call picks a row by its position in the list that the previous step left.
 */
package com.calrenor.prep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.activities.CertifyDocument;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.listeners.PageActionListener;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.host.Host;

import static com.calrenor.prep.PrepDocumentsTest.details;
import static com.calrenor.prep.PrepSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The documents of a package are reordered, renamed, deleted, given a template and certified. */
@RunWith(RobolectricTestRunner.class)
public class PrepPackageDocumentsTest {

    @Test
    public void documentsAreReorderedRenamedDeletedTemplatedAndCertified() throws Exception {
        Host host = new Host();
        PackagePreparer preparer = newWorkflow(host, login(host, ERIK, ERIK_PASSWORD), R.id.tv_me_others);
        // The id is kept so that details(id) can read the server's copy of the package, apart from
        // the preparer's own state.
        String id = preparer.getWorkflowDetails().getPackageId();
        addFromDevice(preparer, "A.pdf", 1);
        addFromDevice(preparer, "B.pdf", 2);
        // The rows start as A, B, C, with 1, 2 and 1 pages.
        addFromDevice(preparer, "C.pdf", 1);

        // A drag of the first row onto the second, as the item touch helper reports it.
        PageActionListener rows = (PageActionListener) ((RecyclerView) preparer.findViewById(R.id.preparer_documents)).getAdapter();
        rows.canChangePage(0, 1);
        rows.onStart();
        Host.waitFor(() -> {
            try {
                // The move is checked on the server: B.pdf in first place means the rows are now
                // B, A, C. A failed read counts as not yet, so the wait keeps polling.
                return "B.pdf".equals(details(id).getDocuments().get(0).getDocumentName());
            } catch (Exception e) {
                return false;
            }
        }, 30000);

        // Row 0 is B.pdf after the move, so B.pdf is the document renamed to Offer.pdf.
        documentMenu(preparer, 0, R.id.menu_item__details);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.documentNameInput) != null, 10000);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.documentNameInput)).setText("Offer.pdf");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "Offer.pdf".equals(preparer.getWorkflowDetails().getDocuments().get(0).getDocumentName()), 30000);

        // Row 2 is C.pdf, which leaves Offer.pdf and A.pdf. This confirmation is an androidx
        // dialog, unlike the platform AlertDialog used for the rename.
        documentMenu(preparer, 2, R.id.menu_item__delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> preparer.getWorkflowDetails().getDocuments().size() == 2, 30000);

        documentMenu(preparer, 0, R.id.menu_item__apply_template);
        // the device is turned while the templates show; a search then runs in the list shown
        Templates templates = host.recreate((Templates) host.follow(Templates.class, 30000));
        templates.onQueryTextSubmit("Acme");
        ListView list = templates.findViewById(R.id.templatesList);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000);
        // The first search result is selected before the apply action in the menu.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(templates).clickMenuItem(R.id.actionApplyTemplate);
        Host.waitFor(templates::isFinishing, 30000);
        // The result of the templates screen is passed back to the preparer, which then updates
        // the template of row 0.
        returnResult(preparer, templates);
        Host.waitFor(() -> preparer.getWorkflowDetails().getDocuments().get(0).getTemplate() != null, 30000);
        assertEquals("Acme approval", preparer.getWorkflowDetails().getDocuments().get(0).getTemplate().getTemplateName());

        // Row 1 is A.pdf, so the certify flag is expected on the second saved document.
        documentMenu(preparer, 1, R.id.menu_item__certify_document);
        CertifyDocument certify = (CertifyDocument) host.follow(CertifyDocument.class, 30000);
        certify.findViewById(R.id.certifySwitch).performClick();
        shadowOf(certify).clickMenuItem(R.id.actionSave);
        Host.waitFor(certify::isFinishing, 30000);
        returnResult(preparer, certify);

        // These are read from the server rather than the preparer, so the assertions check what
        // was saved.
        List<GetWorkflowDetailsResponse.Documents> saved = details(id).getDocuments();
        assertEquals(2, saved.size());
        assertEquals("Offer.pdf", saved.get(0).getDocumentName());
        assertEquals("A.pdf", saved.get(1).getDocumentName());
        assertTrue(saved.get(1).getCertify().isEnabled());
    }
}
