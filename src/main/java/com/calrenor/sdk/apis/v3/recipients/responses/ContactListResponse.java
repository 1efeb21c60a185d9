/*
 * Holds a page of contacts read from a Gson response: the list of Contact entries plus a total
 * count, alongside whatever the Response superclass carries.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactListResponse extends Response {

    private List<Contact> contactList = new ArrayList<>();

    /**
     * The total is kept as text, not a number, and nothing here compares it with the size of the
     * list.
     */
    private String totalRecords;

    public List<Contact> getContactList() {
        return contactList;
    }

    public String getTotalRecords() {
        return totalRecords;
    }


    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }


    public static class Contact extends Response implements Serializable {

        @SerializedName("user_email")
        private String userEmail;

        @SerializedName("user_national_id")
        private String userNationalId;

        @SerializedName("user_name")
        private String userName;

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserNID() {
            return userNationalId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        public void setUserNID(String userNationalId) {
            this.userNationalId = userNationalId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

    }
}
