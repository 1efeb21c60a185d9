/*
 * Radio-button data for an add-field request, layered on AddFieldRequest: a group name, a
 * validation rule and a value, with the first two mapped by Gson to the snake_case keys given in
 * @SerializedName.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;

public class AddFieldRadioBoxRequest extends AddFieldRequest {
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
