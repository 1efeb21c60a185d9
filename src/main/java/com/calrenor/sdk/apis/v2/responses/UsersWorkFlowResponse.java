/*
 * Gson model of a workflow reply. It holds the list of users taking part, whether the workflow
 * goes on after a decline, and its status and type strings. Each User entry carries contact
 * details, an order, a status, a task, a delegator and optional group data, and every method reads
 * or writes one field.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UsersWorkFlowResponse extends Response implements Serializable {

    /**
     * Starts as an empty ArrayList, so a missing "users" key yields an empty list; getUsers
     * returns this list itself, so edits to it change the response.
     */
    private List<User> users = new ArrayList<>();
    /**
     * False when "continue_on_decline" is absent.
     */
    @SerializedName("continue_on_decline")
    private boolean continueOnDecline;
    @SerializedName("workflow_status")
    private String workflowStatus;
    @SerializedName("workflow_type")
    private String workflowType;

    public List<User> getUsers() {
        return users;
    }

    /**
     * Reads the field filled from "workflow_type"; the accessor pair uses WorkFlow casing while
     * the field and key do not, which matters when searching by name.
     */
    public String getWorkFlowType() {
        return workflowType;
    }

    public String getWorkflowStatus() {
        return workflowStatus;
    }

    public boolean isContinueOnDecline() {
        return continueOnDecline;
    }

    public void setContinueOnDecline(boolean continueOnDecline) {
        this.continueOnDecline = continueOnDecline;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setWorkFlowType(String workFlowType) {
        this.workflowType = workFlowType;
    }

    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public static class User implements Serializable {
        private String delegator;
        /**
         * Array from "group_members"; null when absent. getGroupMembers returns the array itself,
         * so writes to its slots change this User.
         */
        @SerializedName("group_members")
        private String[] groupMembers;
        @SerializedName("group_name")
        private String groupName;
        /**
         * order is a String here, so sorting users by it compares text, and "10" sorts before "2"
         * unless both are first converted to numbers.
         */
        private String order;
        @SerializedName("phone_number")
        private String phoneNumber;
        /**
         * sign_sms_otp is a String in this class, while the field classes in FieldsResponse read
         * the same key as a boolean.
         */
        @SerializedName("sign_sms_otp")
        private String signSmsOtp;
        private String status;
        private String task;
        @SerializedName("user_email")
        private String userEmail;
        @SerializedName("user_name")
        private String userName;


        /**
         * Returns the delegator string as given, or null when none was sent.
         */
        public String getDelegator() {
            return delegator;
        }

        public String[] getGroupMembers() {
            return groupMembers;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getOrder() {
            return order;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getSignSmsOtp() {
            return signSmsOtp;
        }

        public String getStatus() {
            return status;
        }

        public String getTask() {
            return task;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserName() {
            return userName;
        }

        public void setDelegator(String delegator) {
            this.delegator = delegator;
        }

        public void setGroupMembers(String[] groupMembers) {
            this.groupMembers = groupMembers;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setSignSmsOtp(String signSmsOtp) {
            this.signSmsOtp = signSmsOtp;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTask(String task) {
            this.task = task;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
