/*
 * Builds the navigation drawer as an expandable list of PageRecord groups. Only a group whose
 * title matches the New Workflow menu string has children, which are three fixed workflow labels.
 * The single workflowExpanded flag is shared by every bind: the expand button calls onGroupClick
 * to flip it and expand or collapse that group, collapseWorkflowGroup resets it from outside, and
 * getGroupView reads it to pick the arrow icon. Colors come from the DrawerActivity level getters
 * each time a row is bound.
 */
package com.calrenor.adapters;

import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh80.R;
import com.calrenor.activities.DrawerActivity;
import com.calrenor.model.PageRecord;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

public class DrawerExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Group rows in display order; each list index is the group position the ExpandableListView
     * passes in.
     */
    private final List<PageRecord> items;
    private final DrawerActivity activity;
    private final String[] childLabels;
    /**
     * One flag for the whole adapter rather than per group, since getChildrenCount gives children
     * to the workflow group alone.
     */
    private boolean workflowExpanded;

    public DrawerExpandableAdapter(DrawerActivity drawerActivity, List<PageRecord> data) {
        activity = drawerActivity;
        items = data;
        // Order matters: child positions 0, 1 and 2 index this array directly in getChildView.
        childLabels = new String[]{activity.getString(R.string.NEW_WORKFLOW_ONLY_ME), activity.getString(R.string.NEW_WORKFLOW_ME_AND_OTHERS), activity.getString(R.string.NEW_WORKFLOW_JUST_OTHERS)};
    }

    /**
     * Method that handles the collapsing and expanding of main menu groups
     *
     * @param parent    The ListView being touched
     * @param position  Position of the selected group
     * @param viewHolder An object that holds the views of each group
     * @param expandIcon The view that was clicked
     */
    private void onGroupClick(ViewGroup parent, int position, DrawerGroupViewHolder viewHolder,
                              View expandIcon) {
        // The flag, not the list view's own state, decides the direction, so it must stay in step
        // with the group; collapseWorkflowGroup keeps it in step when the group is closed from
        // elsewhere.
        if (!workflowExpanded) {
            ((ExpandableListView) parent).expandGroup(position, true);
            workflowExpanded = true;
            // The arrow shows the next action: an expanded group gets the less icon and a
            // collapsed one the more icon.
            viewHolder.expandIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            ((ExpandableListView) parent).collapseGroup(position);
            workflowExpanded = false;
            viewHolder.expandIcon.setImageResource(R.drawable.ic_expand_more);
        }
        // The icon is tinted with the level five color after each swap, matching the tint
        // getGroupView applies.
        SdkUtils.setImageColorFilter(viewHolder.expandIcon, activity.getLevelFiveColor(), activity);
    }

    public static class DrawerGroupViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView iconView;
        private ImageView expandIcon;
        private RelativeLayout expandLayout;
        private View separatorView;
    }

    public static class DrawerChildViewHolder {
        private TextView titleView;
    }

    /**
     * Collapses the New Workflow group if it is expanded
     *
     * @param listView The different menu options
     */
    public void collapseWorkflowGroup(ExpandableListView listView) {
        // Falls back to group 1 when no title matches; otherwise the loop takes the first
        // case-insensitive match, e.g. titles Home, Inbox, New Workflow give index 2.
        int workflowGroupIndex = 1;
        // Does nothing while the flag says collapsed, so a second call in a row is a no-op.
        if (workflowExpanded) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))) {
                    workflowGroupIndex = i;
                    break;
                }
            }
            listView.collapseGroup(workflowGroupIndex);
            workflowExpanded = false;
            // Rebinding the groups redraws the workflow arrow as the collapsed icon.
            notifyDataSetChanged();
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView,
                             ViewGroup viewGroup) {
        DrawerChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new DrawerChildViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.child_expandable_list, null);
            childViewHolder.titleView = convertView.findViewById(R.id.tv_child_item);
            // Text and color are set in both branches because a recycled child row may have shown
            // a different label.
            childViewHolder.titleView.setText(childLabels[childPosition]);
            childViewHolder.titleView.setTextColor(activity.getLevelFiveColor());
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (DrawerChildViewHolder) convertView.getTag();
            childViewHolder.titleView.setText(childLabels[childPosition]);
            childViewHolder.titleView.setTextColor(activity.getLevelFiveColor());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Matching is by localized title, ignoring case, so the workflow group gets three children
        // and every other group gets none.
        if (items.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW)))
            return childLabels.length;
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
      return   items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int position, final boolean b, View convertView, final ViewGroup viewGroup) {
        final PageRecord item = items.get(position);
        final DrawerGroupViewHolder holder;

        // convertView being null means the view is not inflated yet
        if (convertView == null) {
            holder = new DrawerGroupViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_drawer, null);
            // Linking objects with their unique views

            holder.titleView = convertView.findViewById(R.id.title);
            holder.countView = convertView.findViewById(R.id.count);
            holder.iconView = convertView.findViewById(R.id.icon);
            holder.expandIcon = convertView.findViewById(R.id.iv_expand_item);
            holder.expandLayout = convertView.findViewById(R.id.layout_expand_item);
            holder.separatorView = convertView.findViewById(R.id.separator_expand_button);
            // Display expand button on "New Workflow" page
            if (items.get(position).getTitle().
                    equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))
                    ) {
                // On first inflation only a workflow row gets its expand area made visible; the
                // arrow follows the shared flag and the separator takes the level six color.
                holder.expandLayout.setVisibility(View.VISIBLE);
                if (workflowExpanded) {
                    holder.expandIcon.setImageResource(R.drawable.ic_expand_less);
                } else
                    holder.expandIcon.setImageResource(R.drawable.ic_expand_more);

                SdkUtils.setImageColorFilter(holder.expandIcon, activity.getLevelFiveColor(), activity);
                holder.separatorView.setBackgroundColor(activity.getLevelSixColor());
            }
            convertView.setTag(holder);
        } else {
            holder = (DrawerGroupViewHolder) convertView.getTag();
            // A recycled row may have belonged to the workflow group, so a non-workflow row hides
            // its expand area again.
            if (!items.get(position).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW)))
                holder.expandLayout.setVisibility(View.GONE);
            // On reuse, the workflow row's expand area is shown again only when AppSettings2
            // reports a server version number of 7740 or more; for lower versions this branch
            // leaves the expand area as it was.
            if (AppSettings2.getServerVersionNumber() >= 7740) {
                if (items.get(position).getTitle().
                        equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))
                        ) {
                    holder.expandLayout.setVisibility(View.VISIBLE);
                    // Swap the arrow icon based on expansion
                    if (workflowExpanded) {
                        holder.expandIcon.setImageResource(R.drawable.ic_expand_less);
                    } else
                        holder.expandIcon.setImageResource(R.drawable.ic_expand_more);

                    SdkUtils.setImageColorFilter(holder.expandIcon, activity.getLevelFiveColor(), activity);
                    holder.separatorView.setBackgroundColor(activity.getLevelSixColor());
                }
            }
        }
        holder.titleView.setText(item.getTitle());
        // getPageCount supplies the drawable resource id used as the group icon.
        holder.iconView.setImageResource(item.getPageCount());

        holder.titleView.setTextColor(activity.getLevelFiveColor());


        // getCurrentPage is the badge number: 0 or less hides the badge, while 5 shows whatever
        // formatBadgeCount returns for "5".
        if (item.getCurrentPage() > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(activity.formatBadgeCount("" + item.getCurrentPage()));
        } else
            holder.countView.setVisibility(View.GONE);

        SdkUtils.setImageColorFilter(holder.iconView, activity.getLevelFiveColor(), activity);
        holder.countView.setTextColor(activity.getLevelOneColor());
        // The count view's background must be a GradientDrawable or this cast throws; its fill and
        // border are recolored on every bind.
        GradientDrawable shape = (GradientDrawable) holder.countView.getBackground();
        shape.setColor(activity.getLevelEightColor());
        // The border is 1dp converted to pixels for the screen, e.g. 2 px at a display density of
        // 2.0.
        shape.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics()), activity.getLevelSevenColor());
        DrawerGroupViewHolder finalHolder = holder;
        // The listener is set on every bind so it captures this row's current position and holder;
        // it is attached even when the expand area is hidden.
        holder.expandLayout.setOnClickListener(v -> onGroupClick(viewGroup, position, finalHolder, v));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        // Every child reports itself selectable, so the list treats the workflow labels as
        // clickable.
        return true;
    }

}
