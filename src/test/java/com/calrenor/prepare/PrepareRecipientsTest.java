package com.calrenor.prepare;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.activities.DashBoard;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.PackageCreator;
import com.sh80.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.host.Host;

import static com.calrenor.prepare.PrepareSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J42: a new package gets recipients from the contacts and the groups, and one is removed again. */
@RunWith(RobolectricTestRunner.class)
public class PrepareRecipientsTest {

    @Test
    public void recipientsAreAddedFromContactsAndGroupsAndRemoved() throws Exception {
        Host host = login();
        DashBoard dash = (DashBoard) host.follow(DashBoard.class, 30000);
        dash.setWorkflowModeBoth();
        PackagePreparer preparer = (PackagePreparer) host.follow(PackagePreparer.class, 30000);
        RecyclerView recipients = preparer.findViewById(R.id.preparer_recipients);
        Host.waitFor(() -> recipients.getAdapter() != null && recipients.getAdapter().getItemCount() == 1, 20000);

        preparer.findViewById(R.id.preparer_add_recipient).performClick();
        RecipientEditor editor = (RecipientEditor) host.follow(RecipientEditor.class, 20000);
        editor.findViewById(R.id.recipient_editor_contacts).performClick();
        ContactList contacts = (ContactList) host.follow(ContactList.class, 20000);
        Host.waitFor(() -> tapText(contacts, "Dina Sund"), 20000);
        shadowOf(contacts).clickMenuItem(R.id.action_done);
        Host.waitFor(contacts::isFinishing, 20000);
        returnResult(editor, contacts);
        returnResult(preparer, editor);
        Host.waitFor(() -> recipients.getAdapter().getItemCount() == 2, 20000);

        preparer.findViewById(R.id.preparer_add_recipient).performClick();
        RecipientEditor groupEditor = (RecipientEditor) host.follow(RecipientEditor.class, 20000);
        groupEditor.findViewById(R.id.recipient_editor_groups).performClick();
        GroupList groups = (GroupList) host.follow(GroupList.class, 20000);
        Host.waitFor(() -> tapText(groups, "Board"), 20000);
        shadowOf(groups).clickMenuItem(R.id.actionDone);
        Host.waitFor(groups::isFinishing, 20000);
        returnResult(groupEditor, groups);
        returnResult(preparer, groupEditor);
        Host.waitFor(() -> recipients.getAdapter().getItemCount() == 3, 20000);
        assertEquals(List.of("Anna Berg", "Dina Sund", "Board"), names(details(PackageCreator.getInstance(preparer).getPackageId())));

        recipientMenu(recipients, 1, R.id.delete_recipient);
        Host.waitFor(() -> recipients.getAdapter().getItemCount() == 2, 20000);
        assertEquals(List.of("Anna Berg", "Board"), names(details(PackageCreator.getInstance(preparer).getPackageId())));
    }

    private static List<String> names(GetWorkflowDetailsResponse details) {
        List<String> out = new ArrayList<>();
        for (GetWorkflowDetailsResponse.Users u : details.getUsers()) out.add(u.getUserName() != null ? u.getUserName() : u.getGroupName());
        return out;
    }
}
