package com.calrenor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.activities.BaseActivity;
import com.calrenor.model.NamedRange;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;
import java.util.Locale;

/**
 * Spinner adapter. The closed view shows only the selected item's name in upper case; dropdown
 * rows show icon, name and count.
 */
public class NavigationAdapter extends ArrayAdapter<NamedRange> {

    /**
     * The base activity object
     */
    private final BaseActivity activity;
    /**
     * List of NamedRange objects that stores information associated with the navigation page
     */
    public List<NamedRange> items;
    /**
     * View that shows up the status icon of a row
     */
    private ImageView iconView;
    /**
     * View that shows up the status name of a row
     */
    private TextView statusText;
    /**
     * View that shows up the document count of a row
     */
    private TextView countText;

    public NavigationAdapter(final BaseActivity activity, List<NamedRange> items) {
        super(activity, R.layout.navigation_cell, items);
        this.items = items;
        this.activity = activity;
    }

    @Override
    public NamedRange getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * This view is the dropdown view which will show up when user taps on a navigation item
     */
    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate the row layout
            convertView =
                    LayoutInflater.from(activity).inflate(R.layout.navigation_cell, parent, false);
        }
        convertView.findViewById(R.id.parent_view).setBackgroundColor(activity.getLevelOneColor());

        iconView = convertView.findViewById(R.id.status_icon);

        statusText = convertView.findViewById(R.id.document_status);
        statusText.setTextColor(activity.getLevelFiveColor());
        countText = convertView.findViewById(R.id.document_count);
        countText.setTextColor(activity.getLevelFiveColor());
        // The value from getEnd is used as a drawable resource id and getStart as the count.
        iconView.setBackgroundResource(items.get(position).getEnd());
        // The Completed entry, matched by its localized label, is tinted level two; all others are
        // tinted level five.
        if (items.get(position).getName().equals(getContext().getString(R.string.DOCUMENT_LIST_FILTER_COMPLETED))) {
            SdkUtils.setImageColorFilter(iconView,
                    activity.getLevelTwoColor(), activity);
        } else {
            SdkUtils.setImageColorFilter(iconView,
                    activity.getLevelFiveColor(), activity);
        }
        statusText.setText(items.get(position).getName());
        // With 12, this shows "(12)". getStart must give an integer type, or %d throws
        // IllegalFormatConversionException.
        countText.setText(String.format(Locale.getDefault(), "(%d)", items.get(position).getStart()));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inside an AdapterView the given position is replaced by the selected one, so the closed
        // spinner shows the current selection.
        if (parent instanceof AdapterView) {
            position = ((AdapterView) parent).getSelectedItemPosition();
        }

        if (convertView == null) {
            // Inflate the row layout
            convertView =
                    LayoutInflater.from(activity).inflate(R.layout.navigation_cell, parent, false);
        }

        convertView.findViewById(R.id.parent_view).setBackgroundColor(activity.getLevelOneColor());
        iconView = convertView.findViewById(R.id.status_icon);
        statusText = convertView.findViewById(R.id.document_status);
        countText = convertView.findViewById(R.id.document_count);

        //Set the text for status
        iconView.setBackgroundResource(items.get(position).getEnd());
        // Icon and count are filled in but hidden in the closed view.
        iconView.setVisibility(View.GONE);
        statusText.setText(items.get(position).getName().toUpperCase());
        statusText.setTextColor(activity.getLevelFiveColor());
        countText.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }
}
