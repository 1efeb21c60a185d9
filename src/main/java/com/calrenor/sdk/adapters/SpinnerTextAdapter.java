/*
 * Adapts a list of strings for a spinner. The closed view uses the signing-network layout and
 * always shows the selected entry with the layout's own colours. Drop-down rows use the spinner
 * drop-down layout and show each entry in black on white.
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

import java.util.List;

public class SpinnerTextAdapter extends ArrayAdapter {

    private final List<String> items;
    private final AuthenticatedActivity activity;

    public SpinnerTextAdapter(AuthenticatedActivity acc, int textViewResourceId, List<String> objects) {
        super(acc, textViewResourceId, objects);
        items = objects;
        activity = acc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        if (parent instanceof AdapterView) {
            // The closed view must show the current selection, so the requested position is
            // replaced by the selected one when the parent is an AdapterView.
            pos = ((AdapterView) parent).getSelectedItemPosition();
        }
        // The closed and drop-down views use different layouts, but both root views must be
        // TextViews for the cast below.
        return bindView(pos, convertView, parent, R.layout.signing_network_spinner_dropdown_item, false);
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
        // The root view of the inflated or reused layout must be a TextView, or this cast throws
        // ClassCastException.
        TextView nameTextView = (TextView) row;
        nameTextView.setText(items.get(position));
        // Only drop-down rows get explicit colours; the closed view keeps its layout's styling.
        if (dropDown) {
            nameTextView.setTextColor(Color.BLACK);
            nameTextView.setBackgroundColor(Color.WHITE);
        }
        return row;
    }

}
