/*
 * Shows contacts as plain name and email rows with no selection. It keeps no list of its own for
 * display: the count and the rows go through the superclass, so the superclass's filter decides
 * which contacts are shown, and getItem returns the shown one at each position. The contacts field
 * holds the list given at construction.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;

import java.util.ArrayList;

public class SimpleContactAdapter extends ArrayAdapter<ContactListResponse.Contact> implements Filterable {

    private final ArrayList<ContactListResponse.Contact> contacts;
    private final Activity activity;

    public SimpleContactAdapter(Activity activity, ArrayList<ContactListResponse.Contact> contacts) {
        super(activity, LayoutIds.contactRowLayout, contacts);
        this.contacts = contacts;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Count and rows come from the adapter's current list, which a filter run replaces with
        // its matches.
        return super.getCount();
    }

    public static class SimpleContactViewHolder {
        private TextView nameText;
        private TextView emailText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SimpleContactViewHolder viewHolder;
        View view;
        // Uses getItem rather than the contacts field so the position matches the shown, possibly
        // filtered, list.
        final ContactListResponse.Contact data = getItem(position);
        if (convertView == null) {
            viewHolder = new SimpleContactViewHolder();
            view = LayoutInflater.from(getContext()).inflate(LayoutIds.contactRowLayout, parent,false);
            viewHolder.nameText = view.findViewById(ResourceIds.contactName);
            viewHolder.emailText = view.findViewById(ResourceIds.contactEmail);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SimpleContactViewHolder) convertView.getTag();
            view = convertView;
        }

        // Both texts are set on every bind so recycled rows show their current contact.
        viewHolder.nameText.setText(data.getUserName());
        viewHolder.emailText.setText(data.getUserEmail());
        return view;
    }
}
