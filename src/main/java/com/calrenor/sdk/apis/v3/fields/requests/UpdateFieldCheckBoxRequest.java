package com.calrenor.sdk.apis.v3.fields.requests;

/**
 * Body of a request that moves, resizes or sets a checkbox: an UpdateFieldRequest with its value.
 */
public class UpdateFieldCheckBoxRequest extends UpdateFieldRequest {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }
}
