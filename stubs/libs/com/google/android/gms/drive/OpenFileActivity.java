// Stand-in for the Google Drive file picker that OpenFileActivityBuilder opens: lists the files
// below the drive folder (see Drive) whose MIME type is among those asked for, and returns the
// picked one's DriveId under "response_drive_id". Back cancels. Needs a manifest entry.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenFileActivity extends Activity {
    static final String EXTRA_MIME_TYPES = "mime_types";
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] types = getIntent().getStringArrayExtra(EXTRA_MIME_TYPES);
        File root = Drive.root();
        if (root != null) collect(root, "", types == null ? null : Arrays.asList(types));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("response_drive_id", new DriveId(paths.get(position))));
            finish();
        });
        setContentView(list);
    }

    private void collect(File dir, String prefix, List<String> types) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (f.isDirectory()) {
                collect(f, prefix + name + "/", types);
            } else if (types == null || types.contains(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext))) {
                paths.add(prefix + name);
            }
        }
    }
}
