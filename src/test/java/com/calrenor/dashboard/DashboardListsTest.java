/*
 * Tests open the full package list by tapping the dashboard's all-documents panel, then read rows
 * through the adapter's visiblePackages instead of drawn views, so filtering and search are
 * checked as data. Status filtering and search are driven through the spinner and search view, and
 * a result counts only once the list has reloaded. Deletion and mark-all-read are checked both on
 * screen and by asking the server again, so a change kept only locally would fail.
 */
package com.calrenor.dashboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.calrenor.activities.DashBoard;
import com.calrenor.activities.NotificationList;
import com.calrenor.activities.PackageListing;
import com.calrenor.adapters.PackageListAdapter;
import com.calrenor.badge.NotificationBadge;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import standin.host.Host;

import static com.calrenor.dashboard.DashboardSteps.dashboard;
import static com.calrenor.dashboard.DashboardSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Package lists, delete, notifications: after a real login, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class DashboardListsTest {

    /**
     * Lists the names of the rows currently shown, in adapter order, after status filter and
     * search are applied.
     */
    private static List<String> names(PackageListing listing) {
        PackageListAdapter adapter = (PackageListAdapter) ((ListView) listing.findViewById(R.id.package_list)).getAdapter();
        return adapter.visiblePackages.stream().map(PackageResponse::getPackageName).collect(Collectors.toList());
    }

    /**
     * Waits for more than one row, so the filter steps that follow start from a loaded list that
     * they can visibly change.
     */
    private static PackageListing allPackages(Host host) throws Exception {
        dashboard(host).findViewById(R.id.all_documents_layout).performClick();
        PackageListing listing = (PackageListing) host.follow(PackageListing.class, 30000);
        Host.waitFor(() -> names(listing).size() > 1, 20000);
        return listing;
    }

    @Test
    public void listsShowTheUsersPackagesByStatusSearchAndOpenOne() throws Exception {
        PackageListing listing = allPackages(new Host());
        assertTrue(names(listing).containsAll(List.of("Office lease renewal", "Expense report March", "Supplier contract")));

        ((Spinner) listing.findViewById(R.id.spinner)).setSelection(0);
        // Both conditions are needed: an empty list between clearing and reloading would satisfy
        // the second alone.
        Host.waitFor(() -> names(listing).size() > 1 && !names(listing).contains("Office lease renewal"), 20000);
        assertTrue(names(listing).containsAll(List.of("Expense report March", "Invoice approval 4711")));

        // A search of more than 57 bytes is still one header line: the server answers that nothing matches.
        ((SearchView) listing.findViewById(R.id.search_view)).setQuery("invoice approval for the supplier contract of March 2026, second version", true);
        // The empty view marks a search the server answered with no results, as opposed to one
        // still loading.
        Host.waitFor(() -> listing.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 20000);
        assertTrue(names(listing).isEmpty());
        ((SearchView) listing.findViewById(R.id.search_view)).setQuery("invoice", true);
        // Exactly one row must remain, and the lowercase query must match the capitalised name.
        Host.waitFor(() -> names(listing).equals(List.of("Invoice approval 4711")), 20000);

        ListView list = listing.findViewById(R.id.package_list);
        // getView builds the first row afresh from the adapter, so its click listener runs without
        // relying on the ListView's layout.
        list.getAdapter().getView(0, null, list).findViewById(R.id.document_cell_layout).performClick();
        // The viewer receives the opened package as the serializable "workflow_details" extra.
        Intent viewer = started("com.calrenor.sdk.activities.PendingViewer", 20000);
        assertNotNull(viewer.getSerializableExtra("workflow_details"));
    }

    @Test
    public void aSelectedPackageIsDeletedWhenTheRoleAllowsIt() throws Exception {
        PackageListing listing = allPackages(new Host());
        ListView list = listing.findViewById(R.id.package_list);
        int row = names(listing).indexOf("NDA with Nordic Supplies");
        // Scrolling the row into view and then running the main looper lets the ListView lay out
        // that row as a child.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only rows on screen, so the index is shifted: row 12 with first
        // visible position 10 is child 2.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.document_cell_layout).performLongClick();
        // The long click enters selection mode, and the adapter reports whether the user's role
        // may delete.
        assertTrue(((PackageListAdapter) list.getAdapter()).isDeleteAllowed());

        // The menu action is invoked directly, and the confirmation dialog it shows is accepted.
        listing.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !names(listing).contains("NDA with Nordic Supplies"), 20000);
        // Re-reading the list from the server proves the package was deleted there, not just
        // hidden from the adapter.
        List<PackageResponse> left = new GetPackages("all", "1", "50").send().getPackages();
        assertFalse(left.stream().anyMatch(p -> p.getPackageName().equals("NDA with Nordic Supplies")));
    }

    @Test
    public void notificationsAreListedAndMarkedRead() throws Exception {
        Host host = new Host();
        DashBoard dashBoard = dashboard(host);
        // The unread badge in the toolbar opens the notification list.
        dashBoard.getToolbar().findViewById(R.id.notification_count_layout).performClick();
        NotificationList notifications = (NotificationList) host.follow(NotificationList.class, 30000);
        ListView list = notifications.findViewById(R.id.notification_list);
        Host.waitFor(() -> list.getAdapter().getCount() > 1, 20000);
        // The launcher badge must show several unread before marking, otherwise the later check
        // for 0 proves nothing.
        assertTrue(NotificationBadge.getBadgeCount(RuntimeEnvironment.getApplication()) > 1);

        notifications.onOptionsItemSelected(new RoboMenuItem(R.id.action_mark_all_read));
        // The server's unread total is polled until it reaches "0", then the launcher badge is
        // polled until it is cleared as well.
        Host.waitFor(() -> "0".equals(((NotificationResponse) new Notification("1", "1").send()).getUnreadRecords()), 20000);
        Host.waitFor(() -> NotificationBadge.getBadgeCount(RuntimeEnvironment.getApplication()) == 0, 10000);
        // Marking read keeps the entries listed, so the empty view stays hidden.
        assertEquals(View.GONE, notifications.findViewById(R.id.empty_view).getVisibility());
    }
}
