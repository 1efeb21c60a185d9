/*
 * Shows a list of strings in a spinner, with a custom layout for the collapsed view and the
 * platform drop-down row for the open list. Both paths go through inflateItem, which reuses an
 * offered view or inflates the given layout, then sets its text from items.
 */
package com.calrenor.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;

import java.util.List;

public class TextSpinnerAdapter extends ArrayAdapter {

    private List<String> items;
    private AuthenticatedActivity activity;

    public TextSpinnerAdapter(@NonNull AuthenticatedActivity activity, int resource, @NonNull List objects) {
        super(activity, resource, objects);
        this.items = objects;
        this.activity = activity;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return inflateItem(position, view, parent, android.R.layout.simple_spinner_dropdown_item, true);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        int layout = LayoutIds.textSpinnerLayout;
        if(parent instanceof AdapterView)
            position = ((AdapterView) parent).getSelectedItemPosition();
        return inflateItem(position, view, parent, layout, false);
    }

    /**
     * Casts the view to TextView, so both layouts must have a TextView as their root.
     */
    private View inflateItem(int position, View view, ViewGroup parent, int layout, boolean dropdown) {
        TextView textView = null;
        if (view!=null)
            textView = (TextView)view;
        else
            textView = (TextView) LayoutInflater.from(activity).inflate(layout, parent, false);

        // items is the same list handed to the superclass, read by position.
        textView.setText(items.get(position));
        return textView;
    }
}
