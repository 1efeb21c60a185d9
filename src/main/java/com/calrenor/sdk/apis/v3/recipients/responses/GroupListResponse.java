/*
 * Holds one page of recipient groups read from JSON by Gson, each group a name plus its member
 * contacts.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.calrenor.sdk.apis.Response;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of recipient groups (GET /v4/settings/groups/{n}/{pg}), each with its members.
 */
public class GroupListResponse extends Response {

    /**
     * Bound from the key groupList, as it carries no SerializedName; getGroupList returns this
     * same list, so changes to it show in the response.
     */
    private final ArrayList<Group> groupList = new ArrayList<>();

    public ArrayList<Group> getGroupList() {
        return groupList;
    }

    public static class Group implements Serializable {
        @SerializedName("group_name")
        private String groupName;

        @SerializedName("group_members")
        private ArrayList<ContactListResponse.Contact> groupMembers = new ArrayList<>();

        public String getGroupName() {
            return groupName;
        }

        public ArrayList<ContactListResponse.Contact> getGroupMembers() {
            return groupMembers;
        }
    }
}
