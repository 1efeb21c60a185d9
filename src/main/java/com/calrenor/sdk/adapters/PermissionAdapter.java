/*
 * Shows permission items, each as a label and a switch, and writes each toggle back into its item.
 * Position 5 is treated as the legal-notice row. Its toggles are also reported to the activity's
 * onLegalNoticeChanged, and its switch is disabled when the allowed-notices array is present but
 * empty.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.sdk.R;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.models.PermissionItem;

import java.util.ArrayList;

/**
 * The activity must also be a PermissionsHandler, since getView casts it to one.
 */
public class PermissionAdapter extends ArrayAdapter<PermissionItem> {

    private final Activity activity;
    private final ArrayList<PermissionItem> items;
    private final int layoutRes;

    public PermissionAdapter(Activity activity, int textViewResourceId, ArrayList<PermissionItem> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        layoutRes = textViewResourceId;
        items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call, and convertView is ignored.
        View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRes, null);
        PermissionItem pi = items.get(position);
        TextView labelText = v.findViewById(R.id.label);
        labelText.setText(pi.getLabel());
        Switch switchView = v.findViewById(R.id.permission_switch);
        // The switch is disabled only when allowed notices is non-null, its length is 0, and the
        // row is at position 5. A null array leaves the switch enabled.
        if (((PermissionsHandler) activity).getSettings().getPermission().getLegalNotice().getAllowedNotices()!=null
                && ((PermissionsHandler) activity).getSettings().getPermission().getLegalNotice().getAllowedNotices().length==0 && position==5){
            switchView.setEnabled(false);
        }
        DrawableCompat.setTint(switchView.getThumbDrawable(), DocumentManager.getLevelTwoColor());
        // The initial state is set before the listener is attached, so it does not fire
        // onLegalNoticeChanged.
        switchView.setChecked(pi.isChecked());
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (position == 5) {
                ((PermissionsHandler) activity).onLegalNoticeChanged(isChecked);
            }
            // Storing the state in the item keeps it across rebinds, since each new row reads it
            // back through isChecked.
            items.get(position).setChecked(isChecked);
        });
        return v;
    }
}
