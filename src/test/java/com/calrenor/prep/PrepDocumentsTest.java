/*
 * Exercises the package preparer after a login: it adds a document from the library beside one
 * uploaded from the device, and it saves the workflow type and message. PrepSteps supplies the
 * login, workflow creation and device upload. Child screens are opened by menu item or click,
 * picked up with host.follow, and their results passed back to the preparer with returnResult.
 * Saved values are checked on the preparer and, in the second test, on the package fetched again
 * with details.
 */
package com.calrenor.prep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrenor.sdk.activities.Library;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.WorkflowSelector;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;

import standin.host.Host;

import static com.calrenor.prep.PrepSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A document from the library; the workflow type and the message. */
@RunWith(RobolectricTestRunner.class)
public class PrepDocumentsTest {

    /**
     * send runs on a new single-thread executor and get blocks for its result; anything send
     * throws reaches the caller wrapped in an ExecutionException.
     */
    static GetWorkflowDetailsResponse details(String packageId) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> (GetWorkflowDetailsResponse) new GetWorkflowDetails(packageId).send()).get();
    }

    @Test
    public void aLibraryDocumentIsAddedBesideAnUploadedOne() throws Exception {
        Host host = new Host();
        PackagePreparer preparer = newWorkflow(host, login(host, ERIK, ERIK_PASSWORD), R.id.tv_only_others);
        addFromDevice(preparer, "Cover letter.pdf", 1);
        shadowOf(preparer).clickMenuItem(R.id.menu_item__library);
        // the device is turned while the library shows; a search then runs in the list shown
        Library library = host.recreate((Library) host.follow(Library.class, 30000));
        // The search is submitted on the recreated Library, the instance now shown.
        library.onQueryTextSubmit("Acme");
        ListView list = library.findViewById(R.id.libraryListView);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000);
        // getView builds the row for position 0, and clicking it selects the first search match.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(library).clickMenuItem(R.id.actionDone);
        // Library's result is handed to the preparer, which adds the chosen document to the
        // package.
        returnResult(preparer, library);
        // The uploaded document comes first, so the library one is expected at index 1 of 2.
        Host.waitFor(() -> preparer.getWorkflowDetails().getDocuments().size() == 2, 30000);
        GetWorkflowDetailsResponse.Documents added = preparer.getWorkflowDetails().getDocuments().get(1);
        assertEquals("Acme contract.pdf", added.getDocumentName());
        // The library document must report 3 pages.
        assertEquals(3, added.getDocumentPages());
    }

    @Test
    public void theWorkflowTypeAndMessageAreSaved() throws Exception {
        Host host = new Host();
        PackagePreparer preparer = newWorkflow(host, login(host, ERIK, ERIK_PASSWORD), R.id.tv_me_others);
        String packageId = preparer.getWorkflowDetails().getPackageId();

        preparer.findViewById(R.id.preparer_workflow_type).performClick();
        WorkflowSelector selector = (WorkflowSelector) host.follow(WorkflowSelector.class, 30000);
        selector.findViewById(R.id.radioParallel).performClick();
        shadowOf(selector).clickMenuItem(R.id.actionSave);
        // The selector must have finished, so that its result is set, before that result is
        // returned.
        Host.waitFor(selector::isFinishing, 30000);
        returnResult(preparer, selector);
        // The preparer's workflow shows PARALLEL once it has applied the selector's result.
        Host.waitFor(() -> "PARALLEL".equals(preparer.getWorkflowDetails().getWorkflow().getWorkflowType()), 30000);

        preparer.findViewById(R.id.preparer_message).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.workflowMessageInput) != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText message = dialog.findViewById(R.id.workflowMessageInput);
        message.setText("Please sign by Friday.");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message is checked on getWorkflowResponse, which is read separately from
        // getWorkflowDetails.
        Host.waitFor(() -> "Please sign by Friday.".equals(preparer.getWorkflowResponse().getWorkflow().getMessage()), 30000);

        // A fresh fetch of the package checks that the type and the message were both saved on the
        // server, not only in the preparer.
        GetWorkflowDetailsResponse.Workflow saved = details(packageId).getWorkflow();
        assertEquals("PARALLEL", saved.getWorkflowType());
        assertEquals("Please sign by Friday.", saved.getMessage());
    }
}
