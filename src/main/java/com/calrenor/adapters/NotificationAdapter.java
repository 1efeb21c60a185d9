package com.calrenor.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sh80.R;
import com.calrenor.activities.BaseActivity;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

/**
 * Adapter class for listing the notification items in a list
 */
public class NotificationAdapter extends ArrayAdapter<NotificationResponse> {

    /**
     * List of Notification objects that holds information about the notifications
     */
    private final List<NotificationResponse.Notification> notifications;

    /**
     * The base activity object
     */
    private final BaseActivity activity;

    /**
     * Constructor
     *
     * @param activity         The context
     * @param notificationList List of object containing information about each notification
     */
    public NotificationAdapter(BaseActivity activity, List<NotificationResponse.Notification> notificationList) {
        // Rows come from notifications, not the superclass, so getCount below sizes the list.
        super(activity, R.layout.listitem_notification);
        this.notifications = notificationList;
        this.activity = activity;
    }

    /**
     * Mark all the notifications as read
     */
    public void markAllRead() {
        // Changes only the flags; the caller must call notifyDataSetChanged before the row
        // backgrounds update.
        for (int i = 0; i < notifications.size(); i++) {
            notifications.get(i).setUnread(false);
        }
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        Log.i("Noti: ", "" + position);
        final NotificationResponse.Notification item = notifications.get(position);
        final NotificationViewHolder holder;

        // Check if the view already exists
        if (convertView == null) {
            holder = new NotificationViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_notification, parent, false);
            // Assign objects with their views
            holder.nameView = convertView.findViewById(R.id.name);
            holder.actionView = convertView.findViewById(R.id.action);
            holder.userNameView = convertView.findViewById(R.id.user_name);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.statusIcon = convertView.findViewById(R.id.notification_image);
            holder.openIcon = convertView.findViewById(R.id.open);
            holder.parentLayout = convertView.findViewById(R.id.parentLayouts);
            convertView.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using its respective view holder
        if (item.getInformation().getValueLabel().isEmpty()) {
            holder.actionView.setVisibility(View.GONE);
            holder.nameView.setText(item.getActivityLabel());
        } else {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.getInformation().getValueLabel());
        }

        holder.actionView.setText(item.getActivityLabel());
        // Document notifications show the sender and the open icon unless recalled. A recalled
        // document shows the sender only if a non-empty name is present.
        if (item.getModule().equalsIgnoreCase("Document") && !item.getActivityLabel().
                equalsIgnoreCase("Recalled")) {
            holder.userNameView.setText(item.getSenderName());
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.openIcon.setVisibility(View.VISIBLE);
            SdkUtils.setBackgroundColorFilter(holder.openIcon, ContextCompat.getColor(activity, R.color.color_light_grey), activity);
        } else if (item.getModule().equalsIgnoreCase("Document") && item.getActivityLabel().
                equalsIgnoreCase("Recalled") && item.getSenderName() != null && !item.getSenderName().isEmpty()) {
            holder.userNameView.setText(item.getSenderName());
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.openIcon.setVisibility(View.GONE);
        } else {
            holder.userNameView.setVisibility(View.GONE);
            holder.openIcon.setVisibility(View.GONE);
        }

        // Only "warning" and "error" in exactly this case get the warning sign, tinted level
        // seven; any other type gets the tick tinted level one.
        switch (item.getType()) {
            case "warning":
            case "error":
                holder.statusIcon.setBackgroundResource(R.drawable.warning_sign);
                SdkUtils.setBackgroundColorFilter(holder.statusIcon, activity.getLevelSevenColor(), activity);
                break;
            default:
                holder.statusIcon.setBackgroundResource(R.drawable.sdk_circle_tick);
                SdkUtils.setBackgroundColorFilter(holder.statusIcon, activity.getLevelOneColor(), activity);
                break;
        }

        // getDateTime must not be null, since this call sits outside the try blocks. Every "T"
        // becomes a space.
        String dateTime = item.getDateTime().replaceAll("T", " ");
        try {
            // Drops the fraction before a '+' offset: "hh:mm:ss.fff+zz" becomes "hh:mm:ss +zz".
            // Without both '.' and '+', substring throws and the text is left as is.
            dateTime = dateTime.replace(dateTime.substring(dateTime.indexOf('.'), dateTime.indexOf('+')), " ");
        } catch (Exception e) {

        }
        // Handles a '-' offset in the same way: "hh:mm:ss.fff-zz" becomes "hh:mm:ss -zz". After
        // the first block succeeds, no '.' is left, so this block throws and changes nothing.
        try {
            String toCheck = dateTime.substring(dateTime.indexOf('.'));
            String checked = toCheck.replace(toCheck.substring(toCheck.indexOf('.'), toCheck.indexOf('-')), " ");
            dateTime = dateTime.substring(0, dateTime.indexOf('.')) + checked;
        } catch (Exception e) {

        }
        holder.dateView.setText(dateTime);
        // check if the item is read or not and if not, change its background
        if (item.isUnread()) {
            holder.parentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_grey));
        } else {
            holder.parentLayout.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
        return convertView;
    }

    /**
     * Inner class that creates objects that hold the views associated with each notification item
     * in the View
     */
    public static class NotificationViewHolder {
        /**
         * View that shows up the heading of the activity
         */
        private TextView nameView;

        /**
         * View that shows up the action description
         */
        private TextView actionView;

        /**
         * View that shows up the sender's name
         */
        private TextView userNameView;

        /**
         * View that shows up the date of the activity occurred
         */
        private TextView dateView;

        /**
         * imageView that shows up the notification type icon
         */
        private ImageView statusIcon;

        /**
         * View that shows up the open icon
         */
        private ImageView openIcon;

        /**
         * The parent layout which holds the views of each notification
         */
        private View parentLayout;
    }
}
