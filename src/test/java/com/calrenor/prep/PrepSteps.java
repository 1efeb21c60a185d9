package com.calrenor.prep;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;


import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.activities.PackagePreparer;
import com.sh80.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** What a person does in the preparation tests: log in from the program's start, start a workflow, add documents. */
final class PrepSteps {
    static final String ANNA = "anna.berg@example.com", ANNA_PASSWORD = "Anna#2024pass";
    static final String ERIK = "erik.lind@acme.example", ERIK_PASSWORD = "Erik#2024pass";

    private PrepSteps() {
    }

    /** Splash, Home, Login with the account, then the dashboard (screens it opens on its own, like an invitation, are left aside). */
    static DashBoard login(Host host, String user, String password) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DashBoard dash = host.launch(DashBoard.class, host.logIn(user, password));
        Host.waitFor(() -> {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            return dash.findViewById(R.id.layout_expandable_view) != null;
        }, 30000);
        return dash;
    }

    /** The dashboard's new-workflow choice (R.id.tv_only_me, tv_me_others, tv_only_others), until the package is loaded. */
    static PackagePreparer newWorkflow(Host host, DashBoard dash, int choice) throws Exception {
        dash.findViewById(R.id.layout_expandable_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        PackagePreparer preparer = (PackagePreparer) host.follow(PackagePreparer.class, 30000);
        Host.waitFor(() -> preparer.getWorkflowDetails() != null, 30000);
        return preparer;
    }

    /** Picks a PDF of the given pages from the device's documents and waits until the package holds one more document. */
    static void addFromDevice(PackagePreparer preparer, String name, int pages) throws Exception {
        int before = preparer.getWorkflowDetails().getDocuments().size();
        shadowOf(preparer).clickMenuItem(R.id.menu_item__device);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + Uri.encode(name));
        shadowOf(preparer.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pdf(pages)));
        shadowOf(preparer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Host.waitFor(() -> preparer.getWorkflowDetails().getDocuments().size() == before + 1, 30000);
    }

    /** Opens the menu of a document row in the preparer and picks the item. */
    static void documentMenu(PackagePreparer preparer, int position, int itemId) {
        Host.row(preparer.findViewById(R.id.preparer_documents), position).findViewById(R.id.id_v2_menu_button).performClick();
        Host.pickMenuItem(itemId);
    }


    static byte[] pdf(int pages) throws Exception {
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) d.addPage(new PDPage());
            d.save(out);
            return out.toByteArray();
        }
    }
}
