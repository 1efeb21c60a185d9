/*
 * Lists the entries of a Dropbox folder listing as rows, telling folders from files and greying
 * out files that SdkUtils does not report as supported. The superclass is given no list, so the
 * count and the rows come only from the metadata list, read by position. Each row's icon is chosen
 * in two steps: first folder or file, then replaced by the unsupported icon when the file type
 * check fails.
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

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class DropboxFileAdapter extends ArrayAdapter<String> {

    private final ArrayList<Metadata> metadata;
    private final Activity activity;
    public DropboxFileAdapter(Context context, ArrayList<Metadata> data) {
        super(context, LayoutIds.dropboxFileRowLayout);
        this.metadata = data;
        // The cast requires the given context to be an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public int getCount() {
        // Overridden because the superclass list is empty; without it the list would show no rows.
        return metadata.size();
    }

    public static class DropboxFileViewHolder {
        private TextView nameText;
        private TextView pathText;
        private ImageView iconView;
        private ImageView folderIcon;
        private TextView extensionText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DropboxFileViewHolder viewHolder;
        View view;
        final Metadata data = metadata.get(position);
        if (convertView == null) {
            viewHolder = new DropboxFileViewHolder();
            view = LayoutInflater.from(getContext()).inflate(LayoutIds.dropboxFileRowLayout, parent, false);
            viewHolder.nameText = view.findViewById(ResourceIds.fileName);
            viewHolder.pathText = view.findViewById(ResourceIds.fileUnsupportedLabel);
            viewHolder.iconView = view.findViewById(ResourceIds.fileIcon);
            viewHolder.folderIcon = view.findViewById(ResourceIds.folderIndicator);
            viewHolder.extensionText = view.findViewById(ResourceIds.fileExtension);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DropboxFileViewHolder) convertView.getTag();
            view = convertView;
        }
        viewHolder.nameText.setText(data.getName());

        // Anything that is not a FolderMetadata, such as a file entry, takes the file branch.
        boolean isFolder = data instanceof FolderMetadata;
        if (isFolder) {
            viewHolder.iconView.setImageResource(DrawableIds.folderIcon);
            viewHolder.folderIcon.setVisibility(View.VISIBLE);
            viewHolder.extensionText.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setImageResource(DrawableIds.fileIcon);
            viewHolder.folderIcon.setVisibility(View.GONE);
            viewHolder.extensionText.setVisibility(View.VISIBLE);

            // Shows the text after the last dot, uppercased: "report.final.pdf" gives "PDF". With
            // no dot, lastIndexOf returns -1, so substring(0) shows the whole name ("README" gives
            // "README"). A name ending in a dot gives an empty label.
            int extensionPos = data.getName().lastIndexOf(".");
            viewHolder.extensionText.setText(data.getName().substring(extensionPos + 1).toUpperCase());
        }
        // Runs after the icon choice, so an unsupported file's icon replaces the file icon. Both
        // branches reset colour and label visibility for recycled rows.
        if (isFolder || SdkUtils.isSupportedFileType(data.getName())) {
            viewHolder.pathText.setVisibility(View.GONE);
            viewHolder.nameText.setTextColor(Color.BLACK);
        } else {
            viewHolder.nameText.setTextColor(Color.GRAY);
            viewHolder.iconView.setImageResource(DrawableIds.unsupportedFileIcon);
            viewHolder.pathText.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
