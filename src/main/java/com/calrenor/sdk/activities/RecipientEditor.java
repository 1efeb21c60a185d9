package com.calrenor.sdk.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.calrenor.sdk.R;
import com.calrenor.sdk.dialogs.AddContactDialog;

/**
 * Chooses who a recipient is: a contact (ContactList) or a group (GroupList), or saves a new contact.
 * With an "order" it changes that recipient, keeping its "signing_order" and "role"; without, it adds one.
 * The picker's result closes the editor with it; AddContactTask closes it once the contact is saved.
 */
public class RecipientEditor extends AuthenticatedActivity {
    private static final int RC_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipient_editor);
        boolean change = getIntent().hasExtra("order");
        setupToolbar(getString(change ? R.string.changeRecipientTitle : R.string.addRecipientTitle), true);
        findViewById(R.id.recipient_editor_contacts).setOnClickListener(v -> pick(ContactList.class));
        findViewById(R.id.recipient_editor_groups).setOnClickListener(v -> pick(GroupList.class));
        findViewById(R.id.recipient_editor_new_contact).setOnClickListener(v -> {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            new AddContactDialog().show(ft, AddContactDialog.class.getCanonicalName());
        });
    }

    private void pick(Class<?> picker) {
        Intent intent = new Intent(this, picker);
        intent.putExtra("change_recipient", getIntent().hasExtra("order"));
        intent.putExtra("order", getIntent().getIntExtra("order", 0));
        intent.putExtra("signing_order", getIntent().getIntExtra("signing_order", 0));
        intent.putExtra("role", getIntent().getStringExtra("role"));
        startActivityForResult(intent, RC_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PICK && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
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
