/*
 * Describes one package from a package list. Gson maps the annotated fields from snake_case JSON
 * keys, and the getters expose them. The nested NextSigner type is Serializable as well, so the
 * object and its signer array can pass through Java serialization together.
 */
package com.calrenor.sdk.apis.v3.workflow.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class PackageResponse extends Response implements Serializable {
    @SerializedName("modified_on")
    private String modifiedOn;
    @SerializedName("next_signer")
    private String nextSigner;
    @SerializedName("owner_name")
    private String ownerName;
    /**
     * Held as a long, which DeletePackage appends to its URL as decimal digits.
     */
    @SerializedName("package_id")
    private long packageId;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("package_owner")
    private String packageOwner;
    @SerializedName("package_status")
    private String packageStatus;
    @SerializedName("uploaded_on")
    private String uploadedOn;
    /**
     * An array of objects with user_email and user_name, unlike next_signer, which is a single
     * string.
     */
    @SerializedName("next_signer_email")
    private NextSigner[] nextSignerEmail;

    private boolean isChecked;
    private String folder;
    private boolean unread;

    public PackageResponse() {
    }

    public String getFolder() {
        return folder;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getNextSigner() {
        return nextSigner;
    }

    public NextSigner[] getNextSignerEmail() {
        return nextSignerEmail;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public long getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageOwner() {
        return packageOwner;
    }

    public String getPackageStatus() {
        return packageStatus;
    }

    public String getUploadedOn() {
        return uploadedOn;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public static class NextSigner implements Serializable {
        @SerializedName("user_email")
        private String userEmail;
        @SerializedName("user_name")
        private String userName;

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserName() {
            return userName;
        }
    }

}
