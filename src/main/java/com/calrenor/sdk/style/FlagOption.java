/*
 * Holds a single enabled flag; a new instance starts disabled.
 */
package com.calrenor.sdk.style;

public class FlagOption {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
