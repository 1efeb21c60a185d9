/*
 * Holds a label and three flags for a document; only the enabled flag can change after
 * construction, while visible and locked stay fixed.
 */
package com.calrenor.model;

public class DocumentFlags {
    private final boolean locked;
    private boolean enabled;
    private final boolean visible;
    private String label;

    /**
     * Stores name as the label; the flag arguments go in visible, enabled, locked order.
     */
    public DocumentFlags(String name, boolean visible, boolean enabled, boolean locked) {
        this.label = name;
        this.visible = visible;
        this.enabled = enabled;
        this.locked = locked;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
