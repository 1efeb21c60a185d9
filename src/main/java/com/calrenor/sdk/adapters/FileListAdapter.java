/*
 * Lists OneDrive items with one row per item. Folders get a folder icon and a visible check icon.
 * Files get a file icon and their extension in upper case, and a file whose type is not supported
 * is greyed out with a marker. Rows come from the items field rather than the ArrayAdapter's own
 * storage.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.onedrive.sdk.extensions.Item;

import com.calrenor.sdk.R;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private List<Item> items;

    public FileListAdapter(Context cntx, List<Item> items) {
        // No objects go to the superclass, so its internal list stays empty; getCount and getView
        // read items instead.
        super(cntx, R.layout.file_item_row);
        this.items = items;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) cntx;
    }

    public void setItems(List<Item> items) {
        // The list is swapped without any notification, so visible rows change only after
        // notifyDataSetChanged is called.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final Item file = items.get(position);
        FileViewHolder viewHolder;
        View rowLayout;
        // New rows look up their child views once and keep them in a tagged holder; reused rows
        // read the holder back from the tag.
        if (convertView == null) {
            viewHolder = new FileViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowLayout = inflater.inflate(R.layout.file_item_row, parent, false);
            viewHolder.nameView = rowLayout.findViewById(R.id.library_raw_item_name);
            viewHolder.typeView = rowLayout.findViewById(R.id.library_raw_item_template);
            viewHolder.iconView = rowLayout.findViewById(R.id.file_item_file_icon);
            viewHolder.checkIcon = rowLayout.findViewById(R.id.file_item_selected_icon);
            viewHolder.extensionView = rowLayout.findViewById(R.id.file_item_extension);
            rowLayout.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
            rowLayout = convertView;
        }
        viewHolder.nameView.setText(file.name);
        // An item with a non-null folder facet is treated as a folder; every other item is a file.
        if (file.folder != null) {
            viewHolder.iconView.setImageResource(R.drawable.folder_icon);
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            viewHolder.extensionView.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.ic_file);
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.extensionView.setVisibility(View.VISIBLE);
            // The extension is the text after the last dot. "report.pdf" gives "PDF", while a name
            // with no dot gives lastIndexOf -1 plus 1 = 0, so "README" shows as "README".
            viewHolder.extensionView.setText(file.name.substring(file.name.lastIndexOf(".") + 1).toUpperCase());
        }
        // This must follow the block above, because it replaces the file icon just set. Rows with
        // a non-null folder are never greyed out. Both branches reset colour and visibility for reused
        // rows.
        if (file.folder == null && !SdkUtils.isSupportedFileType(file.name)) {
            viewHolder.nameView.setTextColor(Color.GRAY);
            viewHolder.iconView.setImageResource(R.drawable.ic_file_not_supported);
            viewHolder.typeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeView.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(Color.BLACK);
        }
        return rowLayout;
    }

    /**
     * Caches a row's child views so reused rows skip findViewById.
     */
    public static class FileViewHolder {
        private TextView nameView;
        private TextView typeView;
        private ImageView iconView;
        private ImageView checkIcon;
        private TextView extensionView;
    }
}
