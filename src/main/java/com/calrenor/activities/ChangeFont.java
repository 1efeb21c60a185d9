/*
 * Shows a fixed list of five bundled font file names and returns the one tapped to the caller.
 * onCreate creates the list, and setupFontList fills it and attaches a FontAdapter over it.
 * onFontSelected then reads the same list by the tapped position, puts that name into the result
 * with code 96, and finishes.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sh80.R;
import com.calrenor.adapters.FontAdapter;

import java.util.ArrayList;

public class ChangeFont extends BaseActivity {

    private ArrayList<String> fontFiles;

    private void setupFontList() {
        fontFiles.add("Mr Dafoe.ttf");
        fontFiles.add("phontphreaks.ttf");
        fontFiles.add("scriptin.ttf");
        fontFiles.add("soljik-dambaek.ttf");
        fontFiles.add("susie.ttf");
        ListView listView = findViewById(R.id.listview);
        final FontAdapter adapter = new FontAdapter(this, fontFiles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onFontSelected);
    }

    private void onFontSelected(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The adapter was built over this same list, so the tapped position indexes the matching
        // file name.
        intent.putExtra("font_selected", fontFiles.get(position));
        // The result code is 96 rather than RESULT_OK, so a caller has to test for 96 to read
        // font_selected.
        setResult(96, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupToolbar(getString(R.string.SETTING_SIGNATURE_PAGE_LABEL_FONTS).toUpperCase(), true, true);
        // The list has to exist before setupFontList, which appends to it.
        fontFiles = new ArrayList<>();
        setupFontList();
    }
}
