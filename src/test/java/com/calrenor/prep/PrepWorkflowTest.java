/*
 * Exercises creating a package and adding documents in the preparer. One test creates a workflow
 * from each dashboard choice and checks its mode and the number of its users. One adds two PDFs
 * from the device and a camera picture and checks their page counts against the list shown. One
 * feeds a file that is not a PDF and checks that it is refused. Documents enter through results
 * handed to the preparer as if the picker or camera had returned, with the content they read
 * registered in or written to the content resolver first.
 */
package com.calrenor.prep;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import standin.host.Host;

import static com.calrenor.prep.PrepSteps.*;
import static standin.host.Host.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A new workflow from the dashboard, documents from the device and the camera. */
@RunWith(RobolectricTestRunner.class)
public class PrepWorkflowTest {

    @Test
    public void newWorkflowInEachModeCreatesThePackage() throws Exception {
        Host host = new Host();
        DashBoard dash = login(host, ERIK, ERIK_PASSWORD);
        // Choices and expected modes are matched by index, so both arrays must stay in the same
        // order.
        int[] choices = {R.id.tv_only_me, R.id.tv_me_others, R.id.tv_only_others};
        String[] modes = {"ONLY_ME", "ME_AND_OTHERS", "ONLY_OTHERS"};
        for (int i = 0; i < choices.length; i++) {
            PackagePreparer preparer = newWorkflow(host, dash, choices[i]);
            GetWorkflowDetailsResponse details = preparer.getWorkflowDetails();
            assertEquals(modes[i], details.getWorkflow().getWorkflowMode());
            // The owner is a recipient unless the package is only for others.
            assertEquals(i < 2 ? 1 : 0, details.getUsers().size());
            // Each preparer is closed before the next choice is made on the same dashboard.
            preparer.finish();
        }
    }

    @Test
    public void documentsFromTheDeviceAreUploadedAndCounted() throws Exception {
        Host host = new Host();
        PackagePreparer preparer = newWorkflow(host, login(host, ERIK, ERIK_PASSWORD), R.id.tv_me_others);
        addFromDevice(preparer, "Contract.pdf", 3);
        addFromDevice(preparer, "Annex.pdf", 1);
        GetWorkflowDetailsResponse.Documents first = preparer.getWorkflowDetails().getDocuments().get(0);
        assertEquals("Contract.pdf", first.getDocumentName());
        // The page counts follow the generated PDFs: three for the contract and one for the annex.
        assertEquals(3, first.getDocumentPages());
        assertEquals(1, preparer.getWorkflowDetails().getDocuments().get(1).getDocumentPages());

        // The camera app the device has writes its picture where the app asks; the server makes it a one-page PDF.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // An activity is registered for image capture so that the app's camera intent resolves to
        // it.
        shadowOf(preparer.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(preparer).clickMenuItem(R.id.menu_item__camera);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser. The capture intent it wraps in EXTRA_INTENT carries the
        // output URI that the app picked for the picture.
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = preparer.getContentResolver().openOutputStream(picture)) {
            // A blank 640 by 480 JPEG is written to that URI before the result arrives.
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // No result data is passed, so the picture reaches the app only through the output URI.
        shadowOf(preparer).receiveResult(chooser, Activity.RESULT_OK, null);
        Host.waitFor(() -> preparer.getWorkflowDetails().getDocuments().size() == 3, 30000);
        assertEquals(1, preparer.getWorkflowDetails().getDocuments().get(2).getDocumentPages());
        // The list shown holds the same three rows as the package.
        assertEquals(3, ((RecyclerView) preparer.findViewById(R.id.preparer_documents)).getAdapter().getItemCount());
    }

    @Test
    public void aFileTheServerCannotTakeIsRefusedAndNextStaysOff() throws Exception {
        Host host = new Host();
        PackagePreparer preparer = newWorkflow(host, login(host, ERIK, ERIK_PASSWORD), R.id.tv_only_me);
        shadowOf(preparer).clickMenuItem(R.id.menu_item__device);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/notes.docx");
        // A .docx name with plain text bytes, which the server does not accept.
        shadowOf(preparer.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("not a document".getBytes()));
        shadowOf(preparer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The wait ends only on a dialog that is showing and whose text mentions PDF files.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains("Only PDF files"), 30000);
        // Nothing was added, and Next stays disabled while the package has no documents.
        assertEquals(0, preparer.getWorkflowDetails().getDocuments().size());
        assertFalse(preparer.findViewById(R.id.preparer_next).isEnabled());
    }
}
