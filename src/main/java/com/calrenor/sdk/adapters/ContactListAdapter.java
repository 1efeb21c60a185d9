/*
 * Binds contacts into selectable list rows for a contact-picking activity, with a text filter over
 * name, email and, when a stored preference allows, the national ID. The constructor keeps the
 * full list in contacts and starts filteredContacts pointing at the same list. getCount and
 * getView read only filteredContacts, and the inner filter swaps it for a new list of matches. A
 * row click reports the contact to the hosting activity and records both the shown index and the
 * contact itself, so publishing new filter results can find that contact at its new index. The
 * preference is read once, at construction.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.FeatureFlags;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<ContactListResponse.Contact> implements Filterable {

    /**
     * Full, unfiltered list. Every filter run searches this one, so narrowing never builds on a
     * previous result.
     */
    private final ArrayList<ContactListResponse.Contact> contacts;
    /**
     * List currently shown. It starts as the same object as contacts and is later replaced by each
     * published filter result.
     */
    private ArrayList<ContactListResponse.Contact> filteredContacts;
    private final Activity activity;
    private ContactFilter filter;
    /**
     * Index into the list as currently shown (filtered), or -1 for no selection. Publishing new
     * filter results moves it to the chosen contact's new index, or -1 while that contact is hidden.
     */
    private int selectedPosition = -1;
    /**
     * Contact behind selectedPosition. It is kept even while a filter hides it, so the highlight
     * returns when the contact matches again.
     */
    private ContactListResponse.Contact selectedContact;
    /**
     * Gates both showing and matching the national ID. It is set once from preferences in the
     * constructor and stays false if reading them throws.
     */
    private boolean nationalIdAllowed = false;

    public ContactListAdapter(Activity activity, ArrayList<ContactListResponse.Contact> contacts) {
        super(activity, LayoutIds.contactRowLayout, contacts);
        this.contacts = contacts;
        this.filteredContacts = contacts;
        this.activity = activity;
        try {
            SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            nationalIdAllowed = prefs.getBoolean("allow_national_id", false);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public int getCount() {
        return filteredContacts.size();
    }

    public static class ContactViewHolder {
        private TextView nameText;
        private TextView emailText;
        private TextView nidText;
        private View selectionMarker;
        private View rowBackground;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so repeated getFilter calls share one filter.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * The cast requires the adapter's activity to be a ContactList. The activity is told first,
     * then the highlight moves and the list redraws.
     */
    private void onContactClicked(ContactListResponse.Contact item, int position, View v) {
        ((ContactList) activity).selectContact(item);
        setSelectedPosition(position);
    }

    protected void logException(Exception e) {
        // Prints the stack trace only when the feature flag is on and an exception was given;
        // otherwise the exception is dropped.
        if (com.calrenor.sdk.FeatureFlags.featureEnabled) {
            if (e != null) e.printStackTrace();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactViewHolder viewHolder;
        View view;
        // position indexes the filtered list, not the full one.
        final ContactListResponse.Contact data = filteredContacts.get(position);
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            view = LayoutInflater.from(getContext()).inflate(LayoutIds.contactRowLayout, parent, false);
            viewHolder.nameText = view.findViewById(ResourceIds.contactName);
            viewHolder.emailText = view.findViewById(ResourceIds.contactEmail);
            viewHolder.nidText = view.findViewById(ResourceIds.contactNationalId);
            viewHolder.selectionMarker = view.findViewById(ResourceIds.selectionMarker);
            viewHolder.rowBackground = view.findViewById(ResourceIds.rowBackground);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
            view = convertView;
        }
        viewHolder.nameText.setText(data.getUserName());
        viewHolder.emailText.setText(data.getUserEmail());

        // Recycled rows must have the field hidden explicitly, otherwise a previous row's ID would
        // stay visible.
        if (nationalIdAllowed && data.getUserNID() != null && !data.getUserNID().isEmpty()) {
            viewHolder.nidText.setVisibility(View.VISIBLE);
            viewHolder.nidText.setText(data.getUserNID());
        } else {
            viewHolder.nidText.setVisibility(View.GONE);
        }

        // The listener is reset on every bind because a recycled view would otherwise report the
        // contact and position it was first bound to.
        view.setOnClickListener(v -> onContactClicked(data, position, v));

        if (position == selectedPosition) {
            // The icon is looked up on each bind rather than held in the view holder.
            ImageView icon = view.findViewById(ResourceIds.selectionIcon);
           SdkUtils.setImageColorFilter(icon,  DocumentManager.getLevelTwoColor(), activity);
            viewHolder.selectionMarker.setVisibility(View.VISIBLE);
            viewHolder.rowBackground.setBackgroundColor(DocumentManager.getLevelTwelveColor());
        } else {
            // Resetting marker and background is needed because a recycled row may have been the
            // selected one.
            viewHolder.selectionMarker.setVisibility(View.GONE);
            viewHolder.rowBackground.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
        return view;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // An index outside the shown list, such as -1, clears the chosen contact.
        // notifyDataSetChanged then rebinds the rows so only the new index is highlighted.
        this.selectedContact = position >= 0 && position < filteredContacts.size() ? filteredContacts.get(position) : null;
        notifyDataSetChanged();
    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is case-insensitive by lowercasing both sides. An empty constraint matches
            // every contact with a non-null name or email (or an allowed non-null ID), because
            // contains("") is true.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<ContactListResponse.Contact> list = contacts;
            int count = list.size();
            final ArrayList<ContactListResponse.Contact> nlist = new ArrayList<>();
            ContactListResponse.Contact filterableString;
            // The else-if chain puts each contact in the result at most once, in full-list order.
            // For example, the constraint "ann" matches a contact named "Joanne" by name, and one
            // whose email starts with "anna" by email.
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if(filterableString.getUserName() != null && filterableString.getUserName().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                } else if (filterableString.getUserEmail() != null && filterableString.getUserEmail().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                } else if (nationalIdAllowed && filterableString.getUserNID() != null && filterableString.getUserNID().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, so the shown list is replaced only
            // here.
            filteredContacts = (ArrayList<ContactListResponse.Contact>) results.values;
            // Recomputes the index by an equality lookup. A contact chosen at full-list index 3
            // that comes first among the matches gets 0, and one that was filtered out gets -1.
            selectedPosition = selectedContact == null ? -1 : filteredContacts.indexOf(selectedContact);
            notifyDataSetChanged();
        }
    }
}
