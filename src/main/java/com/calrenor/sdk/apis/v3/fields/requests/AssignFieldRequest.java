/*
 * Pairs a field name with an order, with the name mapped to the key field_name.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;

public class AssignFieldRequest {
    @SerializedName("field_name")
    private String fieldName;
    /**
     * Primitive int, so an unset order stays 0.
     */
    private int order;

    public String getFieldName() {
        return fieldName;
    }

    public int getOrder() {
        return order;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
