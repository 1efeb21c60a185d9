/*
 * Shows a list of LabeledValue pairs with one about_info_cell row per item, putting the key in the
 * R.id.key view and the value in the R.id.value view. Rows are recycled through a view holder
 * stored as each row's tag.
 */
package com.calrenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.model.LabeledValue;

import java.util.List;

public class AboutInfoAdapter extends ArrayAdapter<String> {

    private final List<LabeledValue> items;

    public AboutInfoAdapter(Context context, List<LabeledValue> items) {
        // No objects go to the superclass, so its own list stays empty; getCount and getView read
        // the items field instead.
        super(context, R.layout.about_info_cell);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LabeledValue item = items.get(position);
        final AboutInfoViewHolder holder;

        // A new row looks up its two TextViews once and tags itself with the holder. A recycled
        // row reuses that holder, so both branches end at the same text assignment below.
        if (convertView == null) {
            holder = new AboutInfoViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.about_info_cell, parent, false);
            holder.keyView = convertView.findViewById(R.id.key);
            holder.valueView = convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        } else {
            holder = (AboutInfoViewHolder) convertView.getTag();
        }

        holder.keyView.setText(item.getKey());
        holder.valueView.setText(item.getValue());

        return convertView;
    }

    public static class AboutInfoViewHolder {
        private TextView keyView;
        private TextView valueView;

    }
}
