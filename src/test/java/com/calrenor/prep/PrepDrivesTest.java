package com.calrenor.prep;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrenor.sdk.activities.DropBox;
import com.calrenor.sdk.activities.GoogleDrive;
import com.calrenor.sdk.activities.OneDrive;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.SSLConfig;
import com.google.android.gms.drive.OpenFileActivity;
import com.sh80.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import standin.DropboxServer;
import standin.host.Host;

import static com.calrenor.prep.PrepSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A file from OneDrive, Google Drive and Dropbox (folders of this machine behind the drives' stand-ins) is uploaded into the package. */
@RunWith(RobolectricTestRunner.class)
public class PrepDrivesTest {

    private static String folder(String drive, String file, int pages) throws Exception {
        File dir = Files.createTempDirectory(drive).toFile();
        Files.write(new File(dir, file).toPath(), pdf(pages));
        return dir.getPath();
    }

    /** Taps the first entry of the drive screen's list once it is filled, then hands the screen's result to the preparer. */
    private static void pickFirst(PackagePreparer preparer, Activity drive, int listId) throws Exception {
        ListView files = drive.findViewById(listId);
        Host.waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() > 0, 30000);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Host.waitFor(drive::isFinishing, 30000);
        int before = preparer.getWorkflowDetails().getDocuments().size();
        returnResult(preparer, drive);
        Host.waitFor(() -> preparer.getWorkflowDetails().getDocuments().size() == before + 1, 30000);
    }

    @Test
    public void aFileFromEachCloudDriveIsUploaded() throws Exception {
        String oneDrive = folder("onedrive", "Budget.pdf", 2);
        new File(oneDrive, "Old letters").mkdir();
        System.setProperty("onedrive.folder", oneDrive);
        System.setProperty("googledrive.folder", folder("googledrive", "Minutes.pdf", 1));
        System.setProperty("dropbox.folder", folder("dropbox", "Letter.pdf", 3));
        DropboxServer.start();
        Host host = new Host();
        PackagePreparer preparer = newWorkflow(host, login(host, ERIK, ERIK_PASSWORD), R.id.tv_me_others);

        shadowOf(preparer).clickMenuItem(R.id.menu_item__one_drive);
        OneDrive drive = open(host, OneDrive.class);
        ListView files = drive.findViewById(R.id.listView);
        Host.waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 2, 30000);
        // the folder below the file shows the folder icon
        ImageView icon = files.getAdapter().getView(1, null, files).findViewById(R.id.file_item_file_icon);
        assertEquals(R.drawable.folder_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        pickFirst(preparer, drive, R.id.listView);

        // Google Drive's own picker lists the drive; the chosen file is downloaded by the GoogleDrive screen.
        shadowOf(preparer).clickMenuItem(R.id.menu_item__google_drive);
        GoogleDrive google = open(host, GoogleDrive.class);
        OpenFileActivity picker = (OpenFileActivity) host.follow(OpenFileActivity.class, 30000);
        ListView entries = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        entries.performItemClick(null, 0, 0);
        returnResult(google, picker);
        Host.waitFor(google::isFinishing, 30000);
        returnResult(preparer, google);
        Host.waitFor(() -> preparer.getWorkflowDetails().getDocuments().size() == 2, 30000);

        // Dropbox's sign-in opens its page in the browser; the page's link back to the app hands AuthActivity a token.
        shadowOf(preparer).clickMenuItem(R.id.menu_item__dropbox);
        DropBox dropbox = open(host, DropBox.class);
        AuthActivity auth = open(host, AuthActivity.class);
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(auth,
                browse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(dropbox);
        pickFirst(preparer, dropbox, R.id.dropbox_list);

        List<String> names = new ArrayList<>();
        int pages = 0;
        for (GetWorkflowDetailsResponse.Documents d : preparer.getWorkflowDetails().getDocuments()) {
            names.add(d.getDocumentName());
            pages += d.getDocumentPages();
        }
        assertEquals(Arrays.asList("Budget.pdf", "Minutes.pdf", "Letter.pdf"), names);
        assertEquals(6, pages);
    }

    /** The browser: loads the page (trusting what the device trusts for Dropbox) and follows its redirect to the app's link. */
    private static Intent browse(Uri page) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(page.toString()).openConnection();
        c.setSSLSocketFactory(SSLConfig.getSSLSocketFactory());
        c.setInstanceFollowRedirects(false);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
    }

    /** Starts the screen the preparer asked for. */
    private static <T extends Activity> T open(Host host, Class<T> type) {
        return host.launch(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
