/*
 * Update request for a text input field. It holds the same text properties as
 * AddFieldTextBoxRequest except multiline, plus a structured validation object. Unlike that class,
 * it has no constructor that copies values from a response field.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.v3.common.Font;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

public class UpdateInputFieldRequest extends UpdateFieldRequest {
    @SerializedName("field_type")
    private String fieldType;
    private Font font;
    private String format;
    @SerializedName("max_length")
    private int maxLength;
    private String type;
    /**
     * Nested type from GetDocumentFieldsResponse, held next to the plain validation_rule string.
     */
    private GetDocumentFieldsResponse.Validation validation;
    @SerializedName("validation_rule")
    private String validationRule;

    private String value;

    public String getFieldType() {
        return fieldType;
    }

    public Font getFont() {
        return font;
    }

    public String getFormat() {
        return format;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getType() {
        return type;
    }

    public GetDocumentFieldsResponse.Validation getValidation() {
        return validation;
    }

    public String getValidationRule() {
        return validationRule;
    }

    public String getValue() {
        return value;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidation(GetDocumentFieldsResponse.Validation validation) {
        this.validation = validation;
    }

    public void setValidationRule(String validationRule) {
        this.validationRule = validationRule;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
