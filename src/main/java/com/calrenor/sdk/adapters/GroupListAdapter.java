/*
 * Binds groups into selectable list rows, each showing a name and a member count, with a filter
 * that ranks name matches. It keeps the full list in groups and a shown list in filteredGroups,
 * and publishing filter results re-finds the chosen group's index. A row click tells the hosting
 * GroupList activity and moves the highlight, while a click on the count opens a member screen
 * with the group's name and members as extras. An optional GroupListFragment, set with
 * setListener, is told after each filter run whether any groups matched.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.GroupMemberList;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.fragments.GroupListFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends ArrayAdapter<GroupListResponse.Group> implements Filterable {

    /**
     * Full list; each filter run searches it afresh.
     */
    private final ArrayList<GroupListResponse.Group> groups;
    private ArrayList<GroupListResponse.Group> filteredGroups;
    private final Activity activity;
    private GroupFilter filter;
    /**
     * Index in the shown list, or -1 for none. selectedGroup keeps the group itself so the index
     * can be recomputed after filtering.
     */
    private int selectedPosition = -1;
    private GroupListResponse.Group selectedGroup;
    /**
     * May stay null; publishResults checks it before calling.
     */
    private GroupListFragment listener;

    public GroupListAdapter(Context context, ArrayList<GroupListResponse.Group> groups) {
        super(context, LayoutIds.groupRowLayout, groups);
        this.groups = groups;
        this.filteredGroups = groups;
        this.activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return filteredGroups.size();
    }

    public static class GroupViewHolder {
        private TextView nameText;
        private TextView countText;
        private View selectionMarker;
        private View rowBackground;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new GroupFilter();
        }
        return filter;
    }

    /**
     * The cast requires the adapter's context to be a GroupList activity.
     */
    private void onGroupClicked(GroupListResponse.Group group, int position, View v) {
        ((GroupList) activity).selectGroup(group);
        setSelectedPosition(position);
    }

    private void openMembers(GroupListResponse.Group group, View v) {
        Intent intent = new Intent(activity, GroupMemberList.class);
        intent.putExtra("group_name", group.getGroupName());
        // Passes the member list as a raw ArrayList extra, so the cast requires the returned list
        // to be an ArrayList.
        intent.putExtra("group_members", (ArrayList) group.getGroupMembers());
        activity.startActivity(intent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupViewHolder viewHolder;
        View view;
        final GroupListResponse.Group data = filteredGroups.get(position);
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            view = LayoutInflater.from(getContext()).inflate(LayoutIds.groupRowLayout, parent, false);
            viewHolder.nameText = view.findViewById(ResourceIds.groupName);
            viewHolder.countText = view.findViewById(ResourceIds.groupMemberCount);
            viewHolder.selectionMarker = view.findViewById(ResourceIds.selectionMarker);
            viewHolder.rowBackground = view.findViewById(ResourceIds.rowBackground);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
            view = convertView;
        }
        viewHolder.nameText.setText(data.getGroupName());
        // Shows the member count followed by the localized label; for example, three members gives
        // "3 " followed by that label.
        viewHolder.countText.setText(String.format("%d %s", data.getGroupMembers().size(), getContext().getString(StringIds.memberLabel)));

        // Reset on each bind so a recycled row reports its current group and position.
        view.setOnClickListener(v -> onGroupClicked(data, position, v));

        if (position == selectedPosition) {
            ImageView icon = view.findViewById(ResourceIds.selectionIcon);
            com.calrenor.sdk.util.SdkUtils.setImageColorFilter(icon, DocumentManager.getLevelTwoColor(), activity);
            viewHolder.selectionMarker.setVisibility(View.VISIBLE);
            viewHolder.rowBackground.setBackgroundColor(DocumentManager.getLevelTwelveColor());
        } else {
            // Resetting is needed for recycled rows that were last bound at the selected position.
            viewHolder.selectionMarker.setVisibility(View.GONE);
            viewHolder.rowBackground.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }

        // The count view gets its own listener, so clicks on it open the members screen instead of
        // reaching the row's listener.
        view.findViewById(ResourceIds.groupMemberCount).setOnClickListener(v -> openMembers(data, v));

        return view;
    }

    public void setListener(GroupListFragment listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Out-of-range positions, including -1, clear selectedGroup.
        this.selectedGroup = position >= 0 && position < filteredGroups.size() ? filteredGroups.get(position) : null;
        notifyDataSetChanged();
    }

    private class GroupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<GroupListResponse.Group> list = groups;
            int count = list.size();
            // Three buckets rank the matches: prefix first, then suffix, then a match anywhere
            // inside the name.
            ArrayList<GroupListResponse.Group> nlist1 = new ArrayList<>(count), nlist2 = new ArrayList<>(count), nlist3 = new ArrayList<>(count);
            GroupListResponse.Group filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                // The else-if chain puts each group in one bucket only. For "fin", "Finance" goes
                // first, "Legal Fin" second and "Refinery" third, and full-list order is kept
                // within a bucket. An empty constraint puts every group in the first bucket.
                if (filterableString.getGroupName().toLowerCase().startsWith(filterString))
                    nlist1.add(filterableString);
                else if (filterableString.getGroupName().toLowerCase().endsWith(filterString))
                    nlist2.add(filterableString);
                else if (filterableString.getGroupName().toLowerCase().contains(filterString))
                    nlist3.add(filterableString);
            }

            // The result is sized exactly, then the buckets are appended in rank order.
            count = nlist1.size() + nlist2.size() + nlist3.size();
            ArrayList<GroupListResponse.Group> nlist = new ArrayList<>(count);
            nlist.addAll(nlist1);
            nlist.addAll(nlist2);
            nlist.addAll(nlist3);

            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredGroups = (ArrayList<GroupListResponse.Group>) results.values;
            // Uses an equality lookup in the new list. A hidden chosen group gives -1 but stays in
            // selectedGroup.
            selectedPosition = selectedGroup == null ? -1 : filteredGroups.indexOf(selectedGroup);
            // Passes false when nothing matched and true otherwise, and only when a listener was
            // set.
            if (filteredGroups.isEmpty()) {
                if (listener != null)
                    listener.setEmptyVisible(false);
            } else {
                if (listener != null) {
                    listener.setEmptyVisible(true);
                }
            }
            notifyDataSetChanged();
        }
    }
}
