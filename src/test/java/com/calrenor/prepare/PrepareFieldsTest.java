/*
 * Places, configures, resizes, moves and deletes fields on the first document of a draft, working
 * through the draft viewer as a user would. After each action, the server's copy of the fields is
 * read with the app's own request and compared with what the viewer shows. The helpers share that
 * flow. open launches the viewer and waits until its current page accepts fields, and addField
 * picks a type from the add-field dialog. fields fetches the server state on a background thread,
 * and field looks up one field in it by name. A new field becomes the viewer's selected field, so
 * each test deselects it before adding the next.
 */
package com.calrenor.prepare;

import android.app.Dialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.activities.ChangeLevelOfAssurance;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.FieldSettings;
import com.calrenor.sdk.adapters.LevelOfAssuranceAdapter;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.fragments.DocumentFieldFragment;
import com.calrenor.sdk.http.FieldMenuController;
import com.calrenor.sdk.views.dragviews.CheckBoxFieldView;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;
import com.calrenor.sdk.views.dragviews.InPersonSignatureView;
import com.calrenor.sdk.views.dragviews.InitialFieldView;
import com.calrenor.sdk.views.dragviews.InputFieldView;
import com.calrenor.sdk.views.dragviews.QrCodeFieldView;
import com.calrenor.sdk.views.dragviews.RadioBoxDragView;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import standin.host.Host;

import static com.calrenor.prepare.PrepareSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fields in "Board minutes Q3": placed, assigned in their settings, resized, moved and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PrepareFieldsTest {

    /** A text field and a signature field are placed; in its settings the signature is given to Carl with another level of assurance. */
    @Test
    public void fieldsArePlacedAndAssigned() throws Exception {
        Host host = login();
        GetWorkflowDetailsResponse board = details(BOARD_MINUTES);
        DraftViewer viewer = open(host, board);
        // This snapshot is the baseline, so the later counts are checked as one or two more than
        // it.
        GetDocumentFieldsResponse before = fields(board);

        addField(viewer, R.string.textOption);
        Host.waitFor(() -> viewer.getSelectedField() instanceof InputFieldView, 20000); // placed and shown
        assertEquals(before.getInputFields().size() + 1, fields(board).getInputFields().size());
        // The text field is deselected so that the next field is added on its own.
        viewer.deselectField(viewer.getSelectedField());
        addField(viewer, R.string.digitalSignatureOption);
        // Adding a digital signature opens its settings screen.
        FieldSettings settings = (FieldSettings) host.follow(FieldSettings.class, 20000);
        ((Spinner) settings.findViewById(R.id.field_settings_assignee)).setSelection(1);
        settings.findViewById(R.id.field_settings_loa).performClick();
        ChangeLevelOfAssurance loa = (ChangeLevelOfAssurance) host.follow(ChangeLevelOfAssurance.class, 20000);
        RecyclerView levels = loa.findViewById(R.id.recycler_view);
        List<String> given = Arrays.asList(last(fields(board).getDigitalSignatures()).getListLevelOfAssurance());
        // The level-of-assurance list opens with the level that the server gave the new signature
        // already selected.
        assertEquals(given, ((LevelOfAssuranceAdapter) levels.getAdapter()).getSelected()); // the level the new signature got
        // Row 2 selects a different level before Done.
        Host.row(levels, 2).performClick();
        shadowOf(loa).clickMenuItem(R.id.action_done);
        Host.waitFor(loa::isFinishing, 20000);
        // The chosen level is handed back to the settings screen.
        returnResult(settings, loa);
        ((Switch) settings.findViewById(R.id.field_settings_visible)).setChecked(false); // hidden
        shadowOf(settings).clickMenuItem(R.id.actionDone);
        Host.waitFor(settings::isFinishing, 20000);
        // the result alone, without idling the main looper: the pages' reload it starts is still running below
        shadowOf(viewer).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        GetDocumentFieldsResponse placed = fields(board);
        assertEquals(before.getDigitalSignatures().size() + 1, placed.getDigitalSignatures().size());
        GetDocumentFieldsResponse.DigitalSignature signature = last(placed.getDigitalSignatures());
        // The order of the assignee chosen in the settings.
        assertEquals(2, signature.getOrder());
        assertEquals(1, signature.getPageNo());
        // Joining with commas compares the whole list, so exactly this one level must be set.
        assertEquals("QUALIFIED_ELECTRONIC_SIGNATURE", String.join(",", signature.getListLevelOfAssurance()));
        // Turning the visible switch off is saved as INVISIBLE.
        assertEquals("INVISIBLE", signature.getDisplay());

        // the settings closed, the page shown takes no field until it is built again with the fields; the new one takes it
        viewer.findViewById(R.id.addFieldButton).performClick();
        assertEquals(viewer.getString(R.string.pageNotLoadedMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Two entries in the per-document fields and a ready current page mean that the reload has
        // finished.
        Host.waitFor(() -> viewer.getFieldsByDocumentId().size() == 2 && viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex()) != null
                && ((DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex())).isReady(), 20000);
        addField(viewer, R.string.textOption);
        Host.waitFor(() -> viewer.getSelectedField() instanceof InputFieldView, 20000);
        // The add taken after the reload counts as a second text field on the server.
        assertEquals(before.getInputFields().size() + 2, fields(board).getInputFields().size());

        // the hidden signature's settings open with it hidden, so saving them keeps it so
        ViewGroup fields = ((DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex())).getFieldContainer();
        // The hidden signature is found among the page's field views by its server name and
        // selected, so the settings button opens its settings.
        for (int i = 0; i < fields.getChildCount(); i++)
            if (fields.getChildAt(i) instanceof DigitalSignatureView
                    && ((DigitalSignatureView) fields.getChildAt(i)).getFieldResponse().getFieldName().equals(signature.getFieldName()))
                viewer.setSelectedField((DigitalSignatureView) fields.getChildAt(i));
        viewer.findViewById(R.id.fieldSettingsButton).performClick();
        FieldSettings again = (FieldSettings) host.follow(FieldSettings.class, 20000);
        // The switch starts off because the saved display is INVISIBLE.
        assertFalse(((Switch) again.findViewById(R.id.field_settings_visible)).isChecked());
    }

    /** A text field is widened by its corner handle, dragged up the page and deleted; the server follows each step. */
    @Test
    public void fieldIsResizedMovedAndDeleted() throws Exception {
        Host host = login();
        GetWorkflowDetailsResponse board = details(BOARD_MINUTES);
        DraftViewer viewer = open(host, board);
        addField(viewer, R.string.textOption);
        Host.waitFor(() -> viewer.getSelectedField() instanceof InputFieldView, 20000);
        InputFieldView field = (InputFieldView) viewer.getSelectedField();
        String name = field.getFieldResponse().getFieldName();
        // The size and place as first saved, which later steps compare against.
        Dimension placed = field(board, name).getDimensions().getField();

        View handle = null; // the bottom right one
        // The handle is the child whose tag under R.id.handle is 0.
        for (int i = 0; i < field.getChildCount(); i++) if (Integer.valueOf(0).equals(field.getChildAt(i).getTag(R.id.handle))) handle = field.getChildAt(i);
        // The down at 200,200 and the move to 300,260 drag the handle 100 across and 60 down.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 260, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 260, 0));
        // The width grows first, then the height is checked as larger and the x as unchanged.
        Host.waitFor(() -> field(board, name).getDimensions().getField().getWidth() > placed.getWidth(), 20000);
        Dimension resized = field(board, name).getDimensions().getField();
        assertTrue(resized.getHeight() > placed.getHeight());
        assertEquals(placed.getX(), resized.getX(), 0);

        // A long press on the field's input starts the drag; the system's drag events drop it near the page's top left.
        field.getFieldInput().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.getFieldInput().performLongClick();
        DocumentFieldFragment page = (DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex());
        // The four events are sent in the order a real drag produces them, each at 100,100 with
        // the field's input as the local state, so the drop lands near the page's top left.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED})
            page.getFieldContainer().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(100).setY(100).setLocalState(field.getFieldInput()).build());
        // The drop moved the field left and up, and it kept the width from the resize.
        Host.waitFor(() -> field(board, name).getDimensions().getField().getX() < placed.getX(), 20000);
        Dimension moved = field(board, name).getDimensions().getField();
        assertTrue(moved.getY() < placed.getY());
        assertEquals(resized.getWidth(), moved.getWidth(), 0);

        viewer.deselectField(field); // once dropped, a tap selects the field again, and it is deleted
        // A down and an up at the same point, 50 apart in time, make a tap.
        field.getFieldInput().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.getFieldInput().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap selects this same view again, which the delete button needs.
        assertSame(field, viewer.getSelectedField());
        viewer.findViewById(R.id.deleteFieldButton).performClick();
        // field returns null once the server no longer has the name.
        Host.waitFor(() -> field(board, name) == null, 20000);
    }

    /** In-person, initials, date, checkbox, radio and QR code fields are placed; the server has each of its kind, where it is shown, assigned. */
    @Test
    public void otherFieldTypesArePlaced() throws Exception {
        Host host = login();
        GetWorkflowDetailsResponse board = details(BOARD_MINUTES);
        DraftViewer viewer = open(host, board);
        // The three lists are matched by index: option, view class and server class. The date
        // option yields an InputFieldView whose server field is an InputField with format DATE.
        int[] options = {R.string.inPersonSignatureOption, R.string.initialsOption, R.string.dateOption, R.string.checkboxOption, R.string.radioOption, R.string.qrCodeOption};
        List<Class<?>> views = Arrays.asList(InPersonSignatureView.class, InitialFieldView.class, InputFieldView.class, CheckBoxFieldView.class, RadioBoxDragView.class, QrCodeFieldView.class);
        List<Class<?>> kinds = Arrays.asList(GetDocumentFieldsResponse.InPersonSignature.class, GetDocumentFieldsResponse.Initial.class, GetDocumentFieldsResponse.InputField.class,
                GetDocumentFieldsResponse.CheckBox.class, GetDocumentFieldsResponse.RadioBox.class, GetDocumentFieldsResponse.QRFormField.class);
        for (int i = 0; i < options.length; i++) {
            Class<?> view = views.get(i);
            addField(viewer, options[i]);
            // The wait ends when the selected field is a view of the expected class.
            Host.waitFor(() -> view.isInstance(viewer.getSelectedField()), 20000);
            GetDocumentFieldsResponse.FieldResponse placed = field(board, viewer.getSelectedField().getFieldResponse().getFieldName());
            assertEquals(kinds.get(i), placed.getClass());
            assertEquals(1, placed.getPageNo());
            Dimension shown = viewer.getSelectedField().getFieldResponse().getDimensions().getField(), box = placed.getDimensions().getField();
            // X, y and width are compared as one string, so a failure shows all three.
            assertEquals(shown.getX() + " " + shown.getY() + " " + shown.getWidth(), box.getX() + " " + box.getY() + " " + box.getWidth());
            boolean qr = placed instanceof GetDocumentFieldsResponse.QRFormField; // its add request names no recipient
            assertEquals(qr ? 0 : viewer.getCurrentRecipient().getOrder(), placed.getOrder());
            // A tolerance of 2 around 85.
            if (qr) assertEquals(85, box.getWidth(), 2); // the size its store holds
            if (placed instanceof GetDocumentFieldsResponse.InputField) assertEquals("DATE", ((GetDocumentFieldsResponse.InputField) placed).getFormatType());
            // Deselecting lets the next type be added as a separate field.
            viewer.deselectField(viewer.getSelectedField());
        }
    }

    /** Taps "add field" in the viewer's panel and picks the field type. */
    private static void addField(DraftViewer viewer, int option) {
        // The click opens the field-type dialog, which then becomes the latest dialog.
        viewer.findViewById(R.id.addFieldButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = dialog.findViewById(R.id.fieldTypeList);
        String label = viewer.getString(option);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // The type is matched by its label in the dialog, not by its position.
            if (label.equals(((FieldMenuController.FieldOption) types.getAdapter().getItem(i)).getLabel())) {
                types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
                return;
            }
        }
        // Reached only when no label matches, so a renamed or missing type fails with its name.
        throw new AssertionError("no field type " + label);
    }

    /** Opens the draft in the viewer and waits until its first page takes fields. */
    private static DraftViewer open(Host host, GetWorkflowDetailsResponse board) throws Exception {
        // The viewer is given the package details under the extra workflow_details.
        DraftViewer viewer = host.launch(DraftViewer.class, intent(DraftViewer.class).putExtra("workflow_details", board));
        // The wait needs the pager, a ready current page and the signature settings, so the first
        // add can run without hitting the page-not-loaded message.
        Host.waitFor(() -> viewer.getPagerAdapter() != null && viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex()) != null
                && ((DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex())).isReady()
                && viewer.getSignatureSettings() != null, 30000);
        return viewer;
    }

    /** The first document's field with the name as the server has it, or null. */
    private static GetDocumentFieldsResponse.FieldResponse field(GetWorkflowDetailsResponse board, String name) {
        GetDocumentFieldsResponse f = fields(board);
        // Only six lists are searched, and digital signatures are not among them, so a signature's
        // name yields null.
        for (List<? extends GetDocumentFieldsResponse.FieldResponse> kind : Arrays.asList(f.getInPersonSignatures(), f.getInitials(),
                f.getInputFields(), f.getCheckBoxes(), f.getRadioBoxes(), f.getQrcode()))
            for (GetDocumentFieldsResponse.FieldResponse field : kind) if (field.getFieldName().equals(name)) return field;
        return null;
    }

    private static <T> T last(List<T> list) {
        // Fails on an empty list, since index -1 is out of range.
        return list.get(list.size() - 1);
    }

    /** The first document's fields as the server has them, read with the app's own request. */
    private static GetDocumentFieldsResponse fields(GetWorkflowDetailsResponse board) {
        try {
            // The request runs on its own thread, and get() blocks for the response.
            return Executors.newSingleThreadExecutor().submit(() ->
                    (GetDocumentFieldsResponse) new GetDocumentFields(board.getPackageId(), board.getDocuments().get(0)).send()).get();
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so callers, including the wait conditions,
            // need not handle checked exceptions.
            throw new AssertionError(e);
        }
    }
}
