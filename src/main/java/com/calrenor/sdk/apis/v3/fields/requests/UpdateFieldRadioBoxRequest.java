/*
 * Update-side counterpart of AddFieldRadioBoxRequest with the same three radio properties, built
 * on UpdateFieldRequest so it also carries authentication and placeholder.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;

public class UpdateFieldRadioBoxRequest extends UpdateFieldRequest {
    @SerializedName("radio_group_name")
    private String radioGroupName;

    @SerializedName("validation_rule")
    private String validationRule;

    private String value;

    public String getRadioGroupName() {
        return radioGroupName;
    }

    public String getValidationRule() {
        return validationRule;
    }

    public String getValue() {
        return value;
    }

    public void setRadioGroupName(String radioGroupName) {
        this.radioGroupName = radioGroupName;
    }

    public void setValidationRule(String validationRule) {
        this.validationRule = validationRule;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
