/*
 * Low and high thresholds plus an array of option strings and an enabled flag.
 */
package com.calrenor.sdk.style;

public class ThresholdSet {


    private int lowThreshold = 70;
    private int highThreshold = 170;
    /**
     * Null until setOptions is called. getOptions returns this same array, so changes made through
     * either reference are shared.
     */
    private String[] options;
    private boolean enabled;

    /**
     * Starts enabled with 70 and 170; options stay null.
     */
    public ThresholdSet() {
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

    public String[] getOptions() {
        return options;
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

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
