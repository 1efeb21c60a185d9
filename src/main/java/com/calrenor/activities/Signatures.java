/*
 * Shows a one-entry list of signature settings and opens the signature appearance screen when that
 * entry is tapped. onCreate sets the layout and toolbar, then builds the list from a string
 * resource.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sh80.R;

import java.util.ArrayList;

public class Signatures extends BaseActivity {

    /**
     * The list holds a single label, and the same list object goes to the click handler so it can
     * look up the tapped text.
     */
    private void setupList() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(getString(R.string.SETTING_SIGNATURE_LABEL_SIGNATURES_APPEARANCE));

        ListView listView = findViewById(R.id.listview);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.listitem_one_option, R.id.textview_option_one,
                arrayList);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onItemSelected(arrayList, parent, view, position, id);
            }
        });
    }

    /**
     * The tapped entry is matched by its localized label, compared with the same string resource
     * that built the list, rather than by its position.
     */
    private void onItemSelected(ArrayList<String> arrayList, AdapterView<?> parent, View view, int position, long id) {
        String item = arrayList.get(position);

        if (item.equals(getString(R.string.SETTING_SIGNATURE_LABEL_SIGNATURES_APPEARANCE))) {
            Intent intent = new Intent(Signatures.this, SignatureAppearance.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setupToolbar(getString(R.string.DIALOG_TITLE_EDIT_SIGNATURE_FIELD_SETTING).toUpperCase(), true, true);

        setupList();
    }
}
