package com.calrenor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sh80.R;
import com.calrenor.activities.Locale;

import java.util.List;

/**
 * Adapter class for listing language options
 *
 */
public class LocaleAdapter extends ArrayAdapter<String> {

    /**
     * List of locale objects that holds information about the languages
     */
    private final List<Locale.LocaleOption> options;

    /**
     * The base activity object
     */
    private final Activity activity;

    /**
     * @param context The context
     * @param options Object containing information about each language
     */
    public LocaleAdapter(Context context, List<Locale.LocaleOption> options) {
        // Options are held here, not passed to the superclass, so getCount below sizes the list.
        super(context, R.layout.listitem_two_options);
        this.options = options;
        // The context must be an Activity or this cast throws.
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Locale.LocaleOption option = options.get(position);
        LocaleViewHolder holder;

        // Check if the view already exists
        if (convertView == null) {
            holder = new LocaleViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_two_options, parent, false);

            // Assigning objects with their views
            holder.optionOneView = convertView.findViewById(R.id.textview_option_one);
            holder.optionTwoView = convertView.findViewById(R.id.textview_option_two);
            holder.parentLayout = convertView.findViewById(R.id.parentLayout);
            convertView.setTag(holder);
        } else {
            holder = (LocaleViewHolder) convertView.getTag();
        }

        // Assign data to its respective views
        holder.optionOneView.setText(option.getOptionOne());
        holder.optionTwoView.setText(option.getOptionTwo());
        // grey out the languages that are not enabled
        if (!option.isEnabled())
            holder.parentLayout.setBackgroundColor(Color.LTGRAY);
        else
            holder.parentLayout.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        return convertView;
    }

    /**
     * Inner class that creates objects that hold the views associated with each language object in
     * the View
     *
     */
    public static class LocaleViewHolder {

        /**
         * View that shows the first option text
         */
        private TextView optionOneView;

        /**
         * View that shows the second option text
         */
        private TextView optionTwoView;

        /**
         * The parent layout which holds the views of a listitem
         */
        private View parentLayout;
    }
}
