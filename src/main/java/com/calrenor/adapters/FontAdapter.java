package com.calrenor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sh80.R;

import java.util.List;

/**
 * Adapter class for listing the fonts, each previewed with a sample name
 */
public class FontAdapter extends ArrayAdapter<String> {

    private final List<String> fontPaths;
    /**
     * The base activity object
     */
    private final Activity activity;

    /**
     * @param context The context
     * @param fonts   A list of font asset paths
     */
    public FontAdapter(Context context, List<String> fonts) {
        super(context, R.layout.listitem_change_font);
        this.fontPaths = fonts;
        // The context must be an Activity; any other Context throws ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return fontPaths.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        String font = fontPaths.get(position);
        final FontViewHolder holder;

        // Check if the view already exists
        if (convertView == null) {
            holder = new FontViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_change_font, parent, false);
            // Assigning objects with their views
            holder.fontNameView = convertView.findViewById(R.id.textview_option_one);

            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }
        // Assign views with their values
        Typeface fontName = Typeface.createFromAsset(activity.getResources().getAssets(), font);
        holder.fontNameView.setTypeface(fontName, Typeface.BOLD);
        // Every row shows the same fixed sample text, so rows differ only by typeface; the
        // SuppressLint covers this hard-coded string.
        holder.fontNameView.setText("Jane Doe");
        return convertView;
    }

    /**
     * Inner class that creates objects that hold the views associated with each text item in the
     * View
     */
    public static class FontViewHolder {
        private TextView fontNameView;

    }
}
