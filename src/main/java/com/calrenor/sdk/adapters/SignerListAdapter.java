/*
 * Turns signature-method keys into localized labels for a list, and getKey maps a row position
 * back to its key.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrenor.sdk.R;

public class SignerListAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final int layoutRes;
    private final String[] keys;

    private final String[] labels;

    public SignerListAdapter(Activity activity, int textViewResourceId, String[] objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        layoutRes = textViewResourceId;
        keys = objects;
        // labels runs parallel to keys, index for index. For example, keys ["draw", "UPLOAD"] give
        // the handwriting and image-upload strings.
        labels = new String[keys.length];

        for (int i = 0; i < keys.length; i++) {
            // Keys are compared without regard to case. A key other than DRAW, TEXT or UPLOAD
            // leaves its label null.
            if (keys[i].equalsIgnoreCase("DRAW")) {
                labels[i] = activity.getString(R.string.handwriting);
            } else if (keys[i].equalsIgnoreCase("TEXT")) {
                labels[i] = activity.getString(R.string.pin_signature);
            } else if (keys[i].equalsIgnoreCase("UPLOAD")) {
                labels[i] = activity.getString(R.string.image_upload_signature);
            }
        }
    }

    public String getKey(int position) {
        return keys[position];
    }

    @Override
    public int getCount() {
        // The count equals keys.length, because labels was sized from keys.
        return labels.length;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call, and convertView is ignored.
        View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRes, null);
        String labelKey = labels[position];
        TextView labelText = v.findViewById(R.id.signer_item_label);
        labelText.setText(labelKey);
        return v;
    }
}
