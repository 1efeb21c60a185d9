/*
 * Describes a font with a name, an int size and a float embedded size that Gson reads from the
 * "embedded_size" key; any value that is never set keeps the Java default of null, 0 or 0.0.
 */
package com.calrenor.sdk.apis.v3.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Font implements Serializable {
    @SerializedName("embedded_size")
    private float embeddedSize;
    private String name;
    private int size;

    public float getEmbeddedSize() {
        return embeddedSize;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public void setEmbeddedSize(float embeddedSize) {
        this.embeddedSize = embeddedSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
