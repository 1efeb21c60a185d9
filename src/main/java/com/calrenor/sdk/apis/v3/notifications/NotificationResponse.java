/*
 * Models the notification page that Notification.parseResponse fills. Gson binds the notifications
 * list, user_email and user_id from the JSON body. The total and unread counts are left to the
 * request class, which sets them from response headers. The nested Notification and Information
 * types mirror each entry and its detail block. Fields without @SerializedName match JSON keys
 * with the same name as the field.
 */
package com.calrenor.sdk.apis.v3.notifications;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.List;

public class NotificationResponse extends Response implements Serializable {

    @SerializedName("notifications")
    private List<Notification> notifications;

    @SerializedName("user_email")
    private String userEmail;

    @SerializedName("user_id")
    private String userId;

    /**
     * Not bound from the body by any annotation. Notification.parseResponse sets it from the
     * x-total-records header, and it stays a string exactly as the header carried it.
     */
    private String totalRecords;

    /**
     * Set from the x-unread-records header in the same way as totalRecords.
     */
    private String unreadRecords;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public String getUnreadRecords() {
        return unreadRecords;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserId() {
        return userId;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }

    public void setUnreadRecords(String unreadRecords) {
        this.unreadRecords = unreadRecords;
    }

    /**
     * Holds one notification entry. Fields that have getters but no setters, such as activity,
     * dateTime, documentId, module, notificationId, sender and senderName, are filled only by Gson
     * from the JSON.
     */
    public static class Notification implements Serializable {

        /**
         * Bound from the key "activity" by field name; activityLabel comes from its own key,
         * activity_label.
         */
        private String activity;

        @SerializedName("activity_label")
        private String activityLabel;

        @SerializedName("date_time")
        private String dateTime;

        @SerializedName("document_id")
        private String documentId;

        /**
         * Bound from the JSON object "information" into the nested Information type.
         */
        private Information information;

        private String module;

        @SerializedName("module_label")
        private String moduleLabel;

        @SerializedName("notification_id")
        private String notificationId;

        private String sender;

        @SerializedName("sender_name")
        private String senderName;

        private String type;
        /**
         * A primitive, so it reads false when the JSON has no "unread" key.
         */
        private boolean unread;

        public String getActivity() {
            return activity;
        }

        public String getActivityLabel() {
            return activityLabel;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getDocumentId() {
            return documentId;
        }

        public Information getInformation() {
            return information;
        }

        public String getModule() {
            return module;
        }

        public String getModuleLabel() {
            return moduleLabel;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public String getSender() {
            return sender;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getType() {
            return type;
        }

        public boolean isUnread() {
            return unread;
        }

        public void setActivityLabel(String activityLabel) {
            this.activityLabel = activityLabel;
        }

        public void setInformation(Information information) {
            this.information = information;
        }

        public void setModuleLabel(String moduleLabel) {
            this.moduleLabel = moduleLabel;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnread(boolean unread) {
            this.unread = unread;
        }

        /**
         * Holds the detail block of a notification as type and value pairs, each with its label.
         * Only the label fields have setters.
         */
        public static class Information implements Serializable {

            private String type;

            @SerializedName("type_label")
            private String typeLabel;

            private String value;

            @SerializedName("value_label")
            private String valueLabel;

            public String getType() {
                return type;
            }

            public String getTypeLabel() {
                return typeLabel;
            }

            public String getValue() {
                return value;
            }

            public String getValueLabel() {
                return valueLabel;
            }

            public void setTypeLabel(String typeLabel) {
                this.typeLabel = typeLabel;
            }

            public void setValueLabel(String valueLabel) {
                this.valueLabel = valueLabel;
            }
        }
    }
}
