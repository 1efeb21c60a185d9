package com.calrenor.sdk.models;

import java.io.Serializable;

/**
 * One row of a signature's verification details: a label with its value, or, when it has no
 * value (setEnabled(false)), a header that starts a group of rows.
 */
public class LegalEntity implements Serializable {
    private String label;
    private String value;
    private boolean enabled = true;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** False for a header row. */
    public boolean hasValue() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
