package com.calrenor.sdk.apis.v3.common;

import java.io.Serializable;

/**
 * Size of a PDF page in points, as the server reports it.
 */
public class Page implements Serializable {
    private float width;
    private float height;

    public Page() {
    }

    public Page(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
