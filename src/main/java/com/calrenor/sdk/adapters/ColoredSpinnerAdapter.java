/*
 * Adapts a list of strings for a spinner. The closed spinner always shows the currently selected
 * entry in the level-five colour, and each drop-down row shows its own entry in black on white.
 * Both paths share one private binder, which reuses the passed view or inflates the drop-down
 * layout.
 */
package com.calrenor.sdk.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.http.DocumentManager;

import java.util.List;

public class ColoredSpinnerAdapter extends ArrayAdapter {

    private List<String> items;
    private AuthenticatedActivity activity;

    public ColoredSpinnerAdapter(AuthenticatedActivity acc, int textViewResourceId, List objects) {
        super(acc, textViewResourceId, objects);
        items = objects;
        activity = acc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        if (parent instanceof AdapterView) {
            // The closed spinner must show the current selection, so the requested position is
            // replaced by the selected one. Any other parent keeps the position it was given.
            pos = ((AdapterView) parent).getSelectedItemPosition();
        }
        return bindView(pos, convertView, parent, R.layout.spinner_dropdown_item, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.spinner_dropdown_item, true);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layout, boolean dropDown) {
        View row = null;
        if (convertView != null) {
            row = convertView;
        } else {
            row = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        // The layout's root view must itself be a TextView, or this cast throws
        // ClassCastException.
        TextView nameTextView = (TextView) row;
        nameTextView.setText(items.get(position));
        if (dropDown) {
            nameTextView.setTextColor(Color.BLACK);
            nameTextView.setBackgroundColor(Color.WHITE);
        } else {
            // This branch sets only the text colour, so the closed view keeps the layout's own
            // background.
            nameTextView.setTextColor(DocumentManager.getLevelFiveColor());
        }
        return row;
    }

}
