/*
 * Minimum size whose width never reads back as less than 120.
 */
package com.calrenor.sdk.style;

public class MinSize {

    private int width;
    private int height;

    public MinSize() {
        width = 120;
        height = 120;
    }

    /**
     * Example: a stored width of 50 reads as 120, and 200 reads as 200. setWidth stores the raw
     * value.
     */
    public int getWidth() {
        // never below 120
        return Math.max(width, 120);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
