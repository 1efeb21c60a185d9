/*
 * Prepares a package of two documents, goes on to the draft viewer and sends it from there. It
 * then checks that the server lists the package among the pending ones.
 */
package com.calrenor.prep;

import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageListResponse;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

import standin.host.Host;

import static com.calrenor.prep.PrepSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A prepared package goes on to the draft viewer and is sent; it then waits in its recipient's pending list. */
@RunWith(RobolectricTestRunner.class)
public class PrepSendTest {

    @Test
    public void aPreparedPackageIsSentFromTheDraftViewer() throws Exception {
        Host host = new Host();
        PackagePreparer preparer = newWorkflow(host, login(host, ERIK, ERIK_PASSWORD), R.id.tv_me_others);
        addFromDevice(preparer, "Offer.pdf", 2);
        addFromDevice(preparer, "Terms.pdf", 1);
        String packageId = preparer.getWorkflowDetails().getPackageId();

        // Next opens the draft viewer for this package.
        preparer.findViewById(R.id.preparer_next).performClick();
        DraftViewer viewer = (DraftViewer) host.follow(DraftViewer.class, 30000);
        shadowOf(viewer).clickMenuItem(R.id.action_send);
        Host.waitFor(viewer::isFinishing, 30000);
        returnResult(preparer, viewer);
        // Once the viewer's send result reaches it, the preparer closes itself.
        assertTrue(preparer.isFinishing());

        // The list request runs on its own thread, and get() blocks until the response is back.
        PackageListResponse pending = Executors.newSingleThreadExecutor().submit(() -> new GetPackages("pending", "1", "50").send()).get();
        boolean listed = false;
        // Ids are compared as strings. |= keeps listed true once any package matches.
        for (PackageResponse p : pending.getPackages()) listed |= packageId.equals(String.valueOf(p.getPackageId()));
        assertTrue(listed);
    }
}
