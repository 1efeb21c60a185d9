package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.adapters.SimpleContactAdapter;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;

import java.util.ArrayList;

/**
 * Lists the members of a group.
 *
 * <p>The members arrive as intent extras, either as a contact list
 * ({@code "group_members"}) or as {@code "name:email"} strings
 * ({@code "members"}).
 */
public class GroupMemberList extends AuthenticatedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.groupMemberList);

        // override animation when shown or hide
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // setup action bar
        setupToolbar(getIntent().getStringExtra("group_name"), false);

        ListView listView = findViewById(ResourceIds.memberList);

        // use the contact list when given, otherwise build it from "name:email" strings
        ArrayList<ContactListResponse.Contact> members = (ArrayList<ContactListResponse.Contact>) getIntent().getSerializableExtra("group_members");
        // "group_members" takes precedence. "members" is read only when it is absent, and must
        // then be present.
        if (members != null) {
            listView.setAdapter(new SimpleContactAdapter(this, members));
        } else {
            String[] array = (String[]) getIntent().getSerializableExtra("members");

            ArrayList<ContactListResponse.Contact> contacts = new ArrayList<>();
            for (String userNameEmail : array) {
                ContactListResponse.Contact e = new ContactListResponse.Contact();
                e.setUserName(userNameEmail.split(":")[0]);
                e.setUserEmail(userNameEmail.split(":")[1]);
                contacts.add(e);
            }

            listView.setAdapter(new SimpleContactAdapter(this, contacts));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
