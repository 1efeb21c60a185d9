/*
 * Width and height pair that defaults to 85 by 85.
 */
package com.calrenor.sdk.style;

public class Dimensions {


    private int width = 85;
    private int height = 85;

    /**
     * Repeats the field initializers. The setters accept any value, including zero or negative
     * numbers.
     */
    public Dimensions() {
        this.width = 85;
        this.height = 85;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
