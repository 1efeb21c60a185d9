package com.calrenor.sdk.models;

/**
 * One permission row of PermissionsHandler: its label and whether it is on.
 */
public class PermissionItem {
    private final String label;
    private boolean checked;

    public PermissionItem(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
