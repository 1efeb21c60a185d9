/*
 * Carries a document's certify policy as read from JSON: whether certifying is enabled, the
 * permission values a certifier may choose from, the default permission, and whether form fields
 * get locked. It is a plain data holder with getters, setters and a toString for logs.
 */
package com.calrenor.sdk.apis.v3.documents.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.Arrays;

public class GetDocumentCertifyPolicyResponse extends Response implements Serializable {
    /**
     * Primitive booleans default to false, so a reply without the enabled or lock_form_fields key
     * reads as disabled and unlocked, and a missing key looks the same as an explicit false.
     */
    private boolean enabled;

    @SerializedName("allowed_permissions")
    private String[] allowedPermissions;

    @SerializedName("lock_form_fields")
    private boolean lockFormFields;

    @SerializedName("default_permission")
    private String defaultPermission;

    /**
     * @return String[]
     */
    public String[] getAllowedPermissions() {
        // Returns the stored array itself, not a copy, so a caller's changes to its elements show
        // up in this object.
        return allowedPermissions;
    }

    /**
     * @return String
     */
    public String getDefaultPermission() {
        return defaultPermission;
    }

    /**
     * @return boolean
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * @return boolean
     */
    public boolean getLockFormFields() {
        return lockFormFields;
    }

    public void setAllowedPermissions(String[] allowedPermissions) {
        this.allowedPermissions = allowedPermissions;
    }

    public void setDefaultPermission(String defaultPermission) {
        this.defaultPermission = defaultPermission;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLockFormFields(boolean lockFormFields) {
        this.lockFormFields = lockFormFields;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the permission values, where plain concatenation would print only
        // the array's type and hash; a null array prints as null.
        return "ClassPojo [enabled = " + enabled + ", allowed_permissions = " + Arrays.toString(allowedPermissions) + ", lock_form_fields = " + lockFormFields + ", default_permission = " + defaultPermission + "]";
    }
}
