/*
 * Robolectric tests that log in as a seeded account, open a named package in PendingViewer and
 * drive one action each: a password or OTP gate, form fields of every type, approve, decline,
 * submit, finish and signature verification. Each test checks the screen first and then asks the
 * server with the app's own request classes, run through background, so the assertions rest on
 * what the server stored. Dialogs are picked up with newDialog, which waits for a showing dialog
 * other than the previous one. Fields are looked up only on the pager's current page.
 * PendingViewer.getPassword is static, so the password gate's result is shared state rather than
 * per viewer.
 */
package com.calrenor.viewer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.sdk.R;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.activities.VerificationList;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.fragments.DocumentPageFragment;
import com.calrenor.sdk.views.dragviews.DragFieldView;
import com.calrenor.sdk.views.dragviews.InputFieldView;
import com.calrenor.sdk.views.dragviews.StatusAwareField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.host.Host;

import static com.calrenor.viewer.ViewerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Gates, form fields, approve and decline, submit and finish, verification, on the seed's packages. */
@RunWith(RobolectricTestRunner.class)
public class ViewerActionsTest {

    /**
     * Runs the call on a fresh thread and waits at most 20 seconds for it. If the call throws, the
     * exception ends that thread and out is never set. If the call is still running when join
     * returns, out is also unset. In both cases the method returns null instead of failing.
     */
    private static <T> T background(java.util.concurrent.Callable<T> call) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                out.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        t.join(20000);
        return out.get();
    }

    /**
     * Logs in and opens the named package from the list screen, expecting it to land in
     * PendingViewer rather than the draft viewer.
     */
    private static PendingViewer openPending(String user, String password, String name) throws Exception {
        Host host = login(user, password);
        return open(host, listScreen(), name, PendingViewer.class);
    }

    /**
     * Waits for a showing dialog that is not than. This keeps a dialog already handled from being
     * returned again. For example, newDialog(date) finds the time picker, not the date picker that
     * is still the latest. Passing null accepts any showing dialog.
     */
    private static AlertDialog newDialog(AlertDialog than) throws Exception {
        Host.waitFor(() -> dialog() != null && dialog() != than && dialog().isShowing(), 20000);
        return dialog();
    }

    @Test
    public void passwordGateAsksAgainAfterAWrongPassword() throws Exception {
        PendingViewer viewer = openPending(ANNA, ANNA_PASSWORD, "Salary review 2025");
        AlertDialog gate = viewer.getGateDialog();
        assertNotNull(gate);
        answer(gate, "not-it");
        Host.waitFor(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage() != null
                && shadowOf(dialog()).getMessage().toString().contains("not correct"), 20000);
        // A refused password leaves the static password unset, so no later viewer can reuse a
        // wrong value.
        assertNull(PendingViewer.getPassword());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The gate is compared by identity, because after the error's OK the viewer builds a new
        // gate dialog and the old reference stays closed.
        Host.waitFor(() -> viewer.getGateDialog() != gate && viewer.getGateDialog().isShowing(), 20000);
        AlertDialog again = viewer.getGateDialog();
        answer(again, "Open#2025");
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        assertEquals("Open#2025", PendingViewer.getPassword());
        assertEquals(2, viewer.getPagerAdapter().getCount());
    }

    @Test
    public void otpGateOpensWithTheSentCode() throws Exception {
        PendingViewer viewer = openPending(ANNA, ANNA_PASSWORD, "Loan application");
        // The key joins the package id and the active user's order, e.g. open:<id>:1. The OTP the
        // server's accounts record for the opening gate is looked up under it, and it may appear
        // only after the gate asks for it.
        String key = "open:" + viewer.getWorkflowDetails().getPackageId() + ":" + viewer.findActiveUser().getOrder();
        standin.Accounts accounts = Host.server().accounts();
        Host.waitFor(() -> accounts.lastOtp(key) != null, 20000);
        answer(viewer.getGateDialog(), accounts.lastOtp(key));
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        assertEquals(2, viewer.getPagerAdapter().getCount());
    }

    @Test
    public void formFieldsOfEveryTypeAreSaved() throws Exception {
        PendingViewer viewer = openPending(ERIK, ERIK_PASSWORD, "Site inspection report");
        Host.waitFor(() -> viewer.getPagerAdapter() != null && findInput(viewer, "Inspector") != null, 20000);
        findInput(viewer, "Inspector").getFieldInput().setText("Eva Holm");
        tap(findInput(viewer, "InspectionDate").getFieldInput());
        DatePickerDialog date = (DatePickerDialog) newDialog(null);
        // DatePicker months count from zero, so 4 is May. The field shows it as 17.05.2025, while
        // the saved value further down is 2025-05-17.
        date.updateDate(2025, 4, 17);
        press(date);
        tap(findInput(viewer, "ArrivalTime").getFieldInput());
        TimePickerDialog time = (TimePickerDialog) newDialog(date);
        // The field shows 09:30, and the server stores it as 09:30:00.
        time.updateTime(9, 30);
        press(time);
        tap(((StatusAwareField) shown(viewer, "SiteSafe")).getCompoundButton());
        // Only RatingPoor is tapped, and the saved values expect RatingGood=false beside
        // RatingPoor=true.
        tap(((StatusAwareField) shown(viewer, "RatingPoor")).getCompoundButton());
        shown(viewer, "Floor").getHolderView().performClick();
        AlertDialog floors = newDialog(time);
        // Index 2 is the third entry of the floor list, which the saved values show as Floor=3.
        // The department dialog below is found with newDialog(floors) for the same reason as the
        // time picker.
        shadowOf(floors).clickOnItem(2);
        shown(viewer, "Department").getHolderView().performClick();
        shadowOf(newDialog(floors)).clickOnItem(1);
        assertEquals(List.of("17.05.2025", "09:30"), List.of(((InputFieldView) shown(viewer, "InspectionDate")).getFieldInput().getText().toString(),
                ((InputFieldView) shown(viewer, "ArrivalTime")).getFieldInput().getText().toString()));
        shadowOf(viewer).clickMenuItem(R.id.actionSaveFields);
        // The edited flag clears once the save request has finished, so the server read below sees
        // the new values.
        Host.waitFor(() -> !viewer.isFormFieldEdited(), 20000);
        GetDocumentFieldsResponse saved = background(() -> (GetDocumentFieldsResponse) new GetDocumentFields(viewer.getWorkflowDetails().getPackageId(),
                viewer.getWorkflowDetails().getDocuments().get(0)).send());
        StringBuilder values = new StringBuilder();
        // The expected string depends on this order of kinds (inputs, check boxes, radios,
        // drop-downs, list boxes) and on the server's order inside each kind. Every pair, the last
        // included, ends in a space.
        for (List<? extends GetDocumentFieldsResponse.FormField> kind : List.of(saved.getInputFields(), saved.getCheckBoxes(), saved.getRadioBoxes(),
                saved.getDropDowns(), saved.getListBoxes()))
            for (GetDocumentFieldsResponse.FormField f : kind) values.append(f.getFieldName()).append('=').append(f.getValue()).append(' ');
        assertEquals("Inspector=Eva Holm InspectionDate=2025-05-17 ArrivalTime=09:30:00 SiteSafe=true RatingGood=false RatingPoor=true Floor=3 "
                + "Department=Finance ", values.toString());
    }

    private static void press(AlertDialog dialog) {
        // The idle lets the picker's callback write the chosen value into the field before the
        // next step looks at it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger's tap on a field's input, as the page passes it to the field's touch handling. */
    private static void tap(View view) {
        // Both events sit at (1,1) inside the input, 50 ms apart, well under a long press. The
        // picker opens from this touch path rather than from performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The field once the page shows it: a check box's tap builds the pages again, whose fields come back with the page image. */
    private static DragFieldView shown(PendingViewer viewer, String name) throws Exception {
        // The waited lambda's result is not kept, so the field is looked up once more after it
        // appears.
        Host.waitFor(() -> field(viewer, name) != null, 20000);
        return field(viewer, name);
    }

    private static InputFieldView findInput(PendingViewer viewer, String name) {
        return (InputFieldView) field(viewer, name);
    }

    private static DragFieldView field(PendingViewer viewer, String name) {
        // Only the fragment of the current page is searched, so a field on another page yields
        // null. Null also comes back while the fragment or its field container does not exist yet.
        DocumentPageFragment page = (DocumentPageFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentPage());
        return page == null || page.getFieldContainer() == null ? null : field(page.getFieldContainer(), name);
    }

    private static DragFieldView field(View view, String name) {
        // Depth-first over the container, and the first view whose field name matches wins.
        if (view instanceof DragFieldView && name.equals(((DragFieldView) view).getFieldResponse().getFieldName())) return (DragFieldView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DragFieldView hit = field(((ViewGroup) view).getChildAt(i), name);
                if (hit != null) return hit;
            }
        return null;
    }

    @Test
    public void reviewerApprovesAndThePackageCloses() throws Exception {
        PendingViewer viewer = openPending(ERIK, ERIK_PASSWORD, "Expense report March");
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        shadowOf(viewer).clickMenuItem(R.id.actionApprove);
        AlertDialog approve = newDialog(null);
        ((EditText) approve.findViewById(R.id.approveReasonInput)).setText("Amounts checked");
        approve.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(viewer::isFinishing, 20000);
        // After approval the first recipient's status is read fresh from the server rather than
        // from the viewer's copy.
        assertEquals("REVIEWED", details(viewer).getUsers().get(0).getProcessStatus());
    }

    private static GetWorkflowDetailsResponse details(PendingViewer viewer) throws Exception {
        return background(() -> (GetWorkflowDetailsResponse) new GetWorkflowDetails(viewer.getWorkflowDetails().getPackageId()).send());
    }

    @Test
    public void declineNeedsAReason() throws Exception {
        PendingViewer viewer = openPending(ERIK, ERIK_PASSWORD, "Invoice approval 4711");
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        shadowOf(viewer).clickMenuItem(R.id.actionDecline);
        AlertDialog decline = newDialog(null);
        // With the reason left empty, the positive button does not close the dialog, which the
        // next assertion checks right after the click.
        decline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(decline.isShowing());
        ((EditText) decline.findViewById(R.id.userReason)).setText("Wrong amount");
        decline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(viewer::isFinishing, 20000);
        assertEquals("DECLINED", details(viewer).getPackageStatus());
    }

    @Test
    public void editorSubmitsTheFilledForm() throws Exception {
        PendingViewer viewer = openPending(ERIK, ERIK_PASSWORD, "Site inspection report");
        Host.waitFor(() -> viewer.getPagerAdapter() != null && findInput(viewer, "Inspector") != null, 20000);
        // The submit item must be visible for this recipient. Submitting then sends the filled
        // value without a separate save, as the saved input field shows.
        assertTrue(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionSubmit).isVisible());
        findInput(viewer, "Inspector").getFieldInput().setText("Eva Holm");
        shadowOf(viewer).clickMenuItem(R.id.actionSubmit);
        Host.waitFor(viewer::isFinishing, 20000);
        GetWorkflowDetailsResponse after = details(viewer);
        // The submitting recipient becomes PROCESSED while the next one is still UN_PROCESSED.
        assertEquals(List.of("PROCESSED", "UN_PROCESSED"), List.of(after.getUsers().get(0).getProcessStatus(), after.getUsers().get(1).getProcessStatus()));
        GetDocumentFieldsResponse saved = background(() -> (GetDocumentFieldsResponse) new GetDocumentFields(after.getPackageId(), after.getDocuments().get(0)).send());
        assertEquals("Eva Holm", saved.getInputFields().get(0).getValue());
    }

    @Test
    public void finishIsRefusedWhileSignaturesAreMissing() throws Exception {
        PendingViewer viewer = openPending(ERIK, ERIK_PASSWORD, "Consultancy agreement");
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        shadowOf(viewer).clickMenuItem(R.id.actionFinish);
        Host.waitFor(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getMessage() != null
                && shadowOf(dialog()).getMessage().toString().contains("Sign all your signature fields"), 20000);
        // Finish is refused while signatures are missing: only the error dialog appears and the
        // viewer stays open.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void signaturesAreVerified() throws Exception {
        Host host = login(ANNA, ANNA_PASSWORD);
        PendingViewer viewer = open(host, listScreen(), "NDA with Nordic Supplies", PendingViewer.class);
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        shadowOf(viewer).clickMenuItem(R.id.actionVerification);
        // The menu item asks to start VerificationList, and follow hands back that screen once it
        // is running.
        VerificationList list = (VerificationList) host.follow(VerificationList.class, 30000);
        // The list must show exactly two rows before the first one is inspected, so a partly
        // filled adapter is not read.
        Host.waitFor(() -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 2, 20000);
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("Erik Lind", ((android.widget.TextView) row.findViewById(R.id.verification_item_signer_name)).getText().toString());
        // Clicking the first row opens its detail, which should show the signer's name and the
        // valid-signature text.
        list.listView.performItemClick(row, 0, 0);
        VerificationDetail detail = (VerificationDetail) host.follow(VerificationDetail.class, 30000);
        // the signer's full name from the certificate's subject, and the signature the server found valid
        assertTrue(Host.texts(detail).contains("Erik Lind"));
        assertTrue(Host.texts(detail).contains(detail.getString(R.string.validSignature)));
    }
}
