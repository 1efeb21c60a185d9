package com.calrenor.signing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.SessionCache;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.activities.BulkSignatureEditor;
import com.calrenor.sdk.activities.SignatureEditor;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;
import com.calrenor.sdk.views.dragviews.DragFieldView;
import com.calrenor.sdk.views.dragviews.FieldWidget;
import com.calrenor.sdk.views.dragviews.InitialFieldView;
import com.calrenor.sdk.activities.PackageSigner;
import com.sh80.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.Host.dialogText;
import static standin.host.Host.returnResult;

/** What a person does in the signing tests: log in from the program's start, open a package, sign a field. */
final class SigningSteps {
    static final String ANNA = "anna.berg@example.com", ANNA_PASSWORD = "Anna#2024pass";
    static final String ERIK = "erik.lind@acme.example", ERIK_PASSWORD = "Erik#2024pass";

    private SigningSteps() {
    }

    /** Splash, Home, Login with the account, until the app asks for its next screen. */
    static void login(Host host, String user, String password) throws Exception {
        // A new process: nothing cached from an earlier test's session.
        SessionCache.clear();
        // Logged in: the app asks for the dashboard, or first for the account's pending invitations,
        // which these tests leave as they are.
        host.logIn(user, password);
    }

    /** The pending list, as the dashboard's pending count opens it. */
    static PackageListing pending(Host host) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageListing.class);
        intent.putExtra("document_type", "pending");
        intent.putExtra("localised_type", RuntimeEnvironment.getApplication().getString(R.string.DOCUMENT_LIST_FILTER_PENDING));
        PackageListing listing = host.launch(PackageListing.class, intent);
        ListView list = listing.findViewById(R.id.package_list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000);
        return listing;
    }

    /** The row of the list that shows the package name. */
    static View row(PackageListing listing, String name) {
        ListView list = listing.findViewById(R.id.package_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) if (contains(list.getChildAt(i), name)) return list.getChildAt(i);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, name)) return row;
        }
        throw new AssertionError("no package " + name);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) if (contains(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the package in the pending list; the viewer opens it, after its access password when one is given. */
    static PendingViewer open(Host host, PackageListing listing, String name, String accessPassword) throws Exception {
        row(listing, name).findViewById(R.id.document_cell_layout).performClick();
        PendingViewer viewer = next(host, PendingViewer.class);
        // The profile that opening a package loads gives the signer screens the mobile number.
        Host.waitFor(() -> AppSettings2.getUserProfile(viewer) != null, 30000);
        if (accessPassword != null) {
            Host.waitFor(() -> viewer.getGateDialog() != null && viewer.getGateDialog().isShowing(), 30000);
            ((EditText) viewer.getGateDialog().findViewById(R.id.passwordInput)).setText(accessPassword);
            viewer.getGateDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return viewer;
    }

    static PendingViewer open(Host host, PackageListing listing, String name) throws Exception {
        return open(host, listing, name, null);
    }

    /** The view of the field of the given kind (a DragFieldView subclass) and name, on the pages loaded. */
    static <T extends DragFieldView> T field(PendingViewer viewer, Class<T> kind, String fieldName) throws Exception {
        List<DragFieldView> found = new ArrayList<>();
        Host.waitFor(() -> {
            found.clear();
            views(viewer.getWindow().getDecorView(), found);
            for (DragFieldView v : found) if (kind.isInstance(v) && fieldName.equals(v.getFieldResponse().getFieldName())) return true;
            return false;
        }, 30000);
        for (DragFieldView v : found) if (kind.isInstance(v) && fieldName.equals(v.getFieldResponse().getFieldName())) return kind.cast(v);
        throw new AssertionError("no " + kind.getSimpleName() + " " + fieldName);
    }

    private static void views(View view, List<DragFieldView> out) {
        if (view instanceof DragFieldView) out.add((DragFieldView) view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) views(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    /** A tap on the field, as the page's touch handling passes it on. */
    static void tap(FieldWidget field) {
        field.onClick(field);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the initials field and applies the initials the settings give as text; the signer's result goes back to the viewer. */
    static PackageSigner applyInitials(Host host, PendingViewer viewer, String fieldName) throws Exception {
        InitialFieldView initials = field(viewer, InitialFieldView.class, fieldName);
        tap(initials);
        PackageSigner signer = next(host, PackageSigner.class);
        shadowOf(signer).clickMenuItem(R.id.actionSign);
        Host.waitFor(signer::isFinishing, 30000);
        returnResult(viewer, signer);
        // The viewer loads the fields again.
        Host.waitFor(() -> !viewer.hasUnprocessedInitial(initials.getFieldResponse().getOrder(), initials.getFieldResponse().getDocumentID()), 30000);
        return signer;
    }

    /** Taps the signature field and picks the first server offered, the one that signs on the server. */
    static PackageSigner signer(Host host, PendingViewer viewer, String fieldName) throws Exception {
        return signer(host, viewer, fieldName, 0);
    }

    /** Taps the signature field and picks the server offered in the given row. */
    static PackageSigner signer(Host host, PendingViewer viewer, String fieldName, int server) throws Exception {
        tap(field(viewer, DigitalSignatureView.class, fieldName));
        RecyclerView servers = ShadowDialog.getLatestDialog().findViewById(R.id.serverList);
        RecyclerView.ViewHolder row = servers.getAdapter().createViewHolder(servers, 0);
        servers.getAdapter().bindViewHolder(row, server);
        row.itemView.performClick();
        return next(host, PackageSigner.class);
    }

    /** Cancels the pad the signer opens first and picks the method ("TEXT", "UPLOAD") under "Change"; the editor of that method. */
    static SignatureEditor method(Host host, PackageSigner signer, String method) throws Exception {
        SignatureEditor pad = next(host, SignatureEditor.class);
        pad.getActionBar().getCustomView().findViewById(R.id.cancelButton).performClick();
        returnResult(signer, pad);
        signer.findViewById(R.id.changeSignature).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = Host.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (method.equals(list.getAdapter().getItem(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return next(host, SignatureEditor.class);
    }

    /** Draws a stroke on the editor's pad and confirms; the editor's result goes back to the screen that opened it. */
    static void drawAndConfirm(Activity opener, BulkSignatureEditor editor) throws Exception {
        View pad = editor.findViewById(R.id.signatureDrawView);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
        editor.getActionBar().getCustomView().findViewById(R.id.confirmButton).performClick();
        returnResult(opener, editor);
    }

    /** Waits until the app asks to start a screen of the given type, and starts that one alone. */
    static <T extends Activity> T next(Host host, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, 30000);
        return host.launch(type, found[0]);
    }

    /** The signer has finished with success and the server holds the field as signed. */
    static void assertSigned(PackageSigner signer, PendingViewer viewer, String fieldName) throws Exception {
        Host.waitFor(signer::isFinishing, 30000);
        assertEquals(PackageSigner.RESULT_OK, shadowOf(signer).getResultCode());
        assertEquals("SIGNED", processStatus(viewer, fieldName));
    }

    /** A wrong code in the signing OTP dialog is refused; then the code the server sent (under the key) is accepted. */
    static void enterOtps(AlertDialog dialog, String key) throws Exception {
        for (String otp : new String[] {"000000", Host.server().accounts().lastOtp(key)}) {
            ((EditText) dialog.findViewById(R.id.otpInput)).setText(otp);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (otp.equals("000000")) {
                Host.waitFor(() -> dialogText().contains("not correct"), 20000);
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
    }

    /** The status the server now gives the field (UN_PROCESSED, SIGNED, PROCESSED), asked with the app's own request. */
    static String processStatus(PendingViewer viewer, String fieldName) {
        GetWorkflowDetailsResponse details = viewer.getWorkflowDetails();
        for (GetWorkflowDetailsResponse.Documents document : details.getDocuments()) {
            GetDocumentFieldsResponse fields = (GetDocumentFieldsResponse) new GetDocumentFields(details.getPackageId(), document).send();
            List<GetDocumentFieldsResponse.SignatureField> all = new ArrayList<>();
            all.addAll(fields.getDigitalSignatures());
            all.addAll(fields.getElectronicSignatures());
            all.addAll(fields.getInPersonSignatures());
            all.addAll(fields.getInitials());
            for (GetDocumentFieldsResponse.SignatureField f : all) if (fieldName.equals(f.getFieldName())) return f.getProcessStatus();
        }
        throw new AssertionError("no field " + fieldName);
    }
}
