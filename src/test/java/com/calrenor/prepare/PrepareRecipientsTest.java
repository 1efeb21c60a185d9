/*
 * Adds recipients to a draft package from the preparer in three ways: a new contact created in the
 * recipient editor, a pick from the contact list and a pick from the group list. It then deletes
 * one of them, and after each change it compares the server's recipient names. The names read
 * before any addition are appended to in the order the additions are made, so the equality checks
 * also cover the order the server lists them in. The contact and group lists are recreated as soon
 * as they open, and their searches then run on the recreated instance.
 */
package com.calrenor.prepare;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.host.Host;

import static com.calrenor.prepare.PrepareSteps.*;
import static standin.host.Host.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Board minutes Q3" gets recipients from the contacts and the groups, and one is removed again. */
@RunWith(RobolectricTestRunner.class)
public class PrepareRecipientsTest {

    @Test
    public void recipientsAreAddedFromContactsAndGroupsAndRemoved() throws Exception {
        Host host = login();
        PackagePreparer preparer = host.launch(PackagePreparer.class,
                intent(PackagePreparer.class).putExtra("workflow_details", details(BOARD_MINUTES)));
        RecyclerView recipients = preparer.findViewById(R.id.preparer_recipients);
        Host.waitFor(() -> recipients.getAdapter() != null && recipients.getAdapter().getItemCount() > 0, 20000);
        // This starting count is the base for every later wait: one more row after the contact
        // pick, two more after the group pick, and back to one more after the delete.
        int before = recipients.getAdapter().getItemCount();
        // Names are read from the server, not from the screen, so the later comparisons check what
        // was saved.
        List<String> names = names(details(BOARD_MINUTES));

        // a new contact is saved from the editor, which closes once the server has it
        preparer.findViewById(R.id.preparer_add_recipient).performClick();
        RecipientEditor contactEditor = (RecipientEditor) host.follow(RecipientEditor.class, 20000);
        contactEditor.findViewById(R.id.recipient_editor_new_contact).performClick();
        // Both conditions are needed: a latest dialog must exist, and it must be the one that
        // holds the contact name field.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.contactNameInput) != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.contactNameInput)).setText("Eva Holm");
        ((EditText) dialog.findViewById(R.id.contactEmailInput)).setText("eva.holm@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(contactEditor::isFinishing, 20000);
        // This contact only goes into the account's contact store and is not returned to the
        // preparer, which is why no row count is awaited here.
        assertTrue(Host.server().accounts().byEmail(ANNA).contacts.stream().anyMatch(c -> c.get("user_email").getAsString().equals("eva.holm@example.com")));

        preparer.findViewById(R.id.preparer_add_recipient).performClick();
        RecipientEditor editor = (RecipientEditor) host.follow(RecipientEditor.class, 20000);
        editor.findViewById(R.id.recipient_editor_contacts).performClick();
        // the device is turned while the contacts show; a search then narrows the list shown
        ContactList contacts = host.recreate((ContactList) host.follow(ContactList.class, 20000));
        contacts.onQueryTextSubmit("Dina");
        // Both halves are checked, so the wait passes only once the filtered list has replaced the
        // full one.
        Host.waitFor(() -> Host.texts(contacts).contains("Dina Sund") && !Host.texts(contacts).contains("Carl Holm"), 20000);
        // tapText serves as the wait's condition, so the tap is retried until it reports success.
        Host.waitFor(() -> Host.tapText(contacts, "Dina Sund"), 20000);
        shadowOf(contacts).clickMenuItem(R.id.action_done);
        Host.waitFor(contacts::isFinishing, 20000);
        // The order matters: the editor must receive the contact list's result before its own
        // result is returned to the preparer.
        returnResult(editor, contacts);
        returnResult(preparer, editor);
        Host.waitFor(() -> recipients.getAdapter().getItemCount() == before + 1, 20000);

        preparer.findViewById(R.id.preparer_add_recipient).performClick();
        RecipientEditor groupEditor = (RecipientEditor) host.follow(RecipientEditor.class, 20000);
        groupEditor.findViewById(R.id.recipient_editor_groups).performClick();
        GroupList groups = host.recreate((GroupList) host.follow(GroupList.class, 20000));
        Host.waitFor(() -> Host.texts(groups).contains("Board"), 20000);
        groups.onQueryTextSubmit("Zz"); // turned too: the filter applies to the list shown
        Host.waitFor(() -> !Host.texts(groups).contains("Board"), 20000);
        // An empty query clears the filter, so the group can be found and tapped again.
        groups.onQueryTextSubmit("");
        Host.waitFor(() -> Host.tapText(groups, "Board"), 20000);
        shadowOf(groups).clickMenuItem(R.id.actionDone);
        Host.waitFor(groups::isFinishing, 20000);
        returnResult(groupEditor, groups);
        returnResult(preparer, groupEditor);
        Host.waitFor(() -> recipients.getAdapter().getItemCount() == before + 2, 20000);
        // The two new names are appended in the order they were added, the contact and then the
        // group, which is the order the server is expected to list them in.
        names.add("Dina Sund");
        names.add("Board");
        assertEquals(names, names(details(BOARD_MINUTES)));

        // Position before is the first added row, the contact, so deleting it leaves the group as
        // the only addition; the expected list drops that name to match.
        recipientMenu(recipients, before, R.id.delete_recipient);
        Host.waitFor(() -> recipients.getAdapter().getItemCount() == before + 1, 20000);
        names.remove("Dina Sund");
        assertEquals(names, names(details(BOARD_MINUTES)));
    }

    /**
     * Group recipients have no user name, so their group name is used instead; each call builds a
     * new mutable list, which the test then changes.
     */
    private static List<String> names(GetWorkflowDetailsResponse details) {
        List<String> out = new ArrayList<>();
        for (GetWorkflowDetailsResponse.Users u : details.getUsers()) out.add(u.getUserName() != null ? u.getUserName() : u.getGroupName());
        return out;
    }
}
