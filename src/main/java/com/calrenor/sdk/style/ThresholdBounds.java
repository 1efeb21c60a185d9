/*
 * Low and high thresholds of 70 and 170 with an enabled flag.
 */
package com.calrenor.sdk.style;

public class ThresholdBounds {


    private int lowThreshold = 70;
    private int highThreshold = 170;
    private boolean enabled;

    /**
     * Sets enabled to true, unlike the boolean default. Only enabled can be changed afterwards.
     */
    public ThresholdBounds() {
            this.lowThreshold = 70;
            this.highThreshold = 170;
            this.enabled = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
