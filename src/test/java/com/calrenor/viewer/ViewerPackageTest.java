package com.calrenor.viewer;

import android.app.Activity;
import android.widget.ListView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.activities.DocumentList;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.fragments.DocumentPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.host.Host;

import static com.calrenor.viewer.ViewerSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A package is opened from the dashboard, its fields loaded and its pages shown, across its documents. */
@RunWith(RobolectricTestRunner.class)
public class ViewerPackageTest {

    @Test
    public void openPackageAndTurnItsPages() throws Exception {
        Host host = login(ERIK, ERIK_PASSWORD);
        Activity dashboard = listScreen();
        PendingViewer viewer = open(host, dashboard, "Consultancy agreement", PendingViewer.class);
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        // two documents of 3 and 2 pages in one pager, with the fields of both
        assertEquals(5, viewer.getPagerAdapter().getCount());
        assertEquals(2, viewer.getFieldsByDocumentId().size());
        assertTrue(Host.texts(viewer).contains("Consultancy agreement.pdf, page 1 of 3"));
        // the first page's image comes from the server and its fields are laid on it
        Host.waitFor(() -> new File(viewer.getFilesDir(), "AppTempImages/image1.png").exists(), 20000);
        Host.waitFor(() -> viewer.getPagerAdapter().getFragment(0) != null
                && ((DocumentPageFragment) viewer.getPagerAdapter().getFragment(0)).getFieldContainer() != null, 20000);
        // the second document starts at the fourth page
        viewer.getViewPager().setCurrentItem(3, false);
        idle();
        assertTrue(Host.texts(viewer).contains("Annex A - Rates.pdf, page 1 of 2"));
        assertEquals("Annex A - Rates.pdf", viewer.getCurrentDocument().getDocumentName());
        Host.waitFor(() -> new File(viewer.getFilesDir(), "AppTempImages/image4.png").exists(), 20000);
        // the Documents item lists both documents, and the one chosen there is shown
        shadowOf(viewer).clickMenuItem(R.id.actionDocuments);
        DocumentList list = (DocumentList) host.follow(DocumentList.class, 10000);
        ListView rows = Host.listIn(list.getWindow().getDecorView());
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(viewer).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        assertEquals("Consultancy agreement.pdf", viewer.getCurrentDocument().getDocumentName());
        assertTrue(Host.texts(viewer).contains("Consultancy agreement.pdf, page 1 of 3"));
    }

    @Test
    public void draftOpensInTheDraftViewer() throws Exception {
        Host host = login(ANNA, ANNA_PASSWORD);
        DraftViewer viewer = open(host, listScreen(), "Board minutes Q3", DraftViewer.class);
        Host.waitFor(() -> viewer.getPagerAdapter() != null, 20000);
        assertEquals(4, viewer.getPagerAdapter().getCount());
        assertTrue(Host.texts(viewer).contains("Board minutes Q3.pdf, page 1 of 2"));
        Host.waitFor(() -> new File(viewer.getFilesDir(), "AppTempImages/image1.png").exists(), 20000);
    }
}
