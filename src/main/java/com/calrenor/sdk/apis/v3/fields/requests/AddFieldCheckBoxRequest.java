package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a request that adds a checkbox: an AddFieldRequest with its value ("true"/"false") and
 * its validation rule.
 */
public class AddFieldCheckBoxRequest extends AddFieldRequest {
    private String value;
    @SerializedName("validation_rule")
    private String validationRule;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValidationRule() {
        return validationRule;
    }

    public void setValidationRule(String validationRule) {
        this.validationRule = validationRule;
    }
}
