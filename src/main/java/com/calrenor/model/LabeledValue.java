/*
 * Pairs a fixed key with a value that setValue can replace; nothing is checked, so either may be
 * null.
 */
package com.calrenor.model;

public class LabeledValue
{
    private final String key;
    private String value;

    public LabeledValue(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
