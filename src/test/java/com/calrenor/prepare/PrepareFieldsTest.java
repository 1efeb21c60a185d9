package com.calrenor.prepare;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.FieldSettings;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.fragments.DocumentFieldFragment;
import com.calrenor.sdk.http.FieldMenuController;
import com.calrenor.sdk.views.dragviews.InputFieldView;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;

import standin.host.Host;

import static com.calrenor.prepare.PrepareSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J45: in "Board minutes Q3" a text field and a signature field are placed, and the signature is given to Carl in its settings. */
@RunWith(RobolectricTestRunner.class)
public class PrepareFieldsTest {

    @Test
    public void fieldsArePlacedAndAssigned() throws Exception {
        Host host = login();
        GetWorkflowDetailsResponse board = details(BOARD_MINUTES);
        DraftViewer viewer = host.launch(DraftViewer.class, intent(DraftViewer.class).putExtra("workflow_details", board));
        Host.waitFor(() -> viewer.getPagerAdapter() != null && viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex()) != null
                && ((DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex())).isReady()
                && viewer.getSignatureSettings() != null, 30000);
        GetDocumentFieldsResponse before = fields(board);

        addField(viewer, R.string.textOption);
        Host.waitFor(() -> viewer.getSelectedField() instanceof InputFieldView, 20000); // placed and shown
        assertEquals(before.getInputFields().size() + 1, fields(board).getInputFields().size());
        viewer.deselectField(viewer.getSelectedField());
        addField(viewer, R.string.digitalSignatureOption);
        FieldSettings settings = (FieldSettings) host.follow(FieldSettings.class, 20000);
        ((Spinner) settings.findViewById(R.id.field_settings_assignee)).setSelection(1);
        shadowOf(settings).clickMenuItem(R.id.actionDone);
        Host.waitFor(settings::isFinishing, 20000);
        returnResult(viewer, settings);

        GetDocumentFieldsResponse placed = fields(board);
        assertEquals(before.getDigitalSignatures().size() + 1, placed.getDigitalSignatures().size());
        GetDocumentFieldsResponse.DigitalSignature signature = placed.getDigitalSignatures().get(placed.getDigitalSignatures().size() - 1);
        assertEquals(2, signature.getOrder());
        assertEquals(1, signature.getPageNo());
    }

    /** Taps "add field" in the viewer's panel and picks the field type. */
    private static void addField(DraftViewer viewer, int option) {
        viewer.findViewById(R.id.addFieldButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.fieldTypeList);
        String label = viewer.getString(option);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (label.equals(((FieldMenuController.FieldOption) types.getAdapter().getItem(i)).getLabel())) {
                types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
                return;
            }
        }
        throw new AssertionError("no field type " + label);
    }

    /** The first document's fields as the server has them, read with the app's own request. */
    private static GetDocumentFieldsResponse fields(GetWorkflowDetailsResponse board) {
        try {
            return Executors.newSingleThreadExecutor().submit(() ->
                    (GetDocumentFieldsResponse) new GetDocumentFields(board.getPackageId(), board.getDocuments().get(0)).send()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
