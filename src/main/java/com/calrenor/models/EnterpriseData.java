/*
 * Plain holder of one row's title and value; both are null until set.
 */
package com.calrenor.models;

/**
 * One labelled row of the enterprise details screen.
 */
public class EnterpriseData {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * setLabel writes the field that getTitle returns.
     */
    public void setLabel(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
