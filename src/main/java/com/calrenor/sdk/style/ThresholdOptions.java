/*
 * Mutable low and high threshold pair with an enabled flag.
 */
package com.calrenor.sdk.style;

public class ThresholdOptions {


    private int lowThreshold = 70;
    private int highThreshold = 170;
    private boolean enabled;

    /**
     * Starts enabled with 70 and 170, repeating the field initializers for the thresholds.
     */
    public ThresholdOptions() {
            this.lowThreshold = 70;
            this.highThreshold = 170;
            this.enabled = true;
    }

    public int getLowThreshold() {
        return lowThreshold;
    }

    public int getHighThreshold() {
        return highThreshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The setters store values as given, with no check that low stays at or below high.
     */
    public void setLowThreshold(int lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public void setHighThreshold(int highThreshold) {
        this.highThreshold = highThreshold;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
