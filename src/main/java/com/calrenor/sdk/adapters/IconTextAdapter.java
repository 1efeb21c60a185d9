/*
 * Renders menu options as rows with a label and an icon, using the option's type value directly as
 * the icon's background drawable resource. Rows are recycled through a view holder kept in the
 * view's tag. Each bind re-tints the icon with the level-thirteen colour.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.FieldMenuController;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter<FieldMenuController.FieldOption> {

    private final ArrayList<FieldMenuController.FieldOption> items;
    private final Activity activity;
    public static class IconTextViewHolder {
        private TextView labelText;
        private ImageView iconView;
    }

    public IconTextAdapter(Activity activity, ArrayList<FieldMenuController.FieldOption> items) {
        super(activity, LayoutIds.iconTextRowLayout, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IconTextViewHolder viewHolder;
        View view;
        // Rows read the constructor's list by position; the row count comes from the same list
        // through the superclass.
        final FieldMenuController.FieldOption data = items.get(position);
        if (convertView == null) {
            viewHolder = new IconTextViewHolder();
            view = LayoutInflater.from(getContext()).inflate(LayoutIds.iconTextRowLayout, parent, false);
            viewHolder.labelText = view.findViewById(ResourceIds.optionLabel);
            viewHolder.iconView = view.findViewById(ResourceIds.optionIcon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (IconTextViewHolder) convertView.getTag();
            view = convertView;
        }

        viewHolder.labelText.setText(data.getLabel());
        // getType must be a drawable resource ID, since it is passed straight to
        // setBackgroundResource.
        viewHolder.iconView.setBackgroundResource(data.getType());

        int color = DocumentManager.getLevelThirteenColor();
        // The tint is applied on every bind, where the icon is drawn (the background), so recycled rows follow the current theme colour.
        SdkUtils.setBackgroundColorFilter(viewHolder.iconView, color, activity);
        return view;
    }

}
