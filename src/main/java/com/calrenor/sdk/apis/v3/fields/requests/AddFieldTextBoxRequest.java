/*
 * Describes a text box to add. It is either filled by hand through its setters or copied from an
 * InputField read out of GetDocumentFieldsResponse. The copying constructor sets the inherited
 * name, dimensions, order and page, along with the text-specific type, value, validation rule,
 * font, length, field type and multiline flag.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.v3.common.Font;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

public class AddFieldTextBoxRequest extends AddFieldRequest {
    @SerializedName("field_type")
    private String fieldType;
    private Font font;
    private String format;
    @SerializedName("max_length")
    private int maxLength;
    private boolean multiline;
    private String type;
    @SerializedName("validation_rule")
    private String validationRule;
    private String value;

    /**
     * Leaves every field at its default for callers or Gson to fill.
     */
    public AddFieldTextBoxRequest() {

    }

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

    public String getValidationRule() {
        return validationRule;
    }

    public String getValue() {
        return value;
    }

    public boolean isMultiline() {
        return multiline;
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

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidationRule(String validationRule) {
        this.validationRule = validationRule;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Requires inputField and its dimensions to be non-null, because getDimensions().getField() is
     * called directly.
     */
    public AddFieldTextBoxRequest(GetDocumentFieldsResponse.InputField inputField) {
        setFieldName(inputField.getFieldName());
        // Takes only the inner field dimension from the response's nested dimensions object.
        setDimensions(inputField.getDimensions().getField());
        setOrder(inputField.getOrder());
        setPageNo(inputField.getPageNo());
        setType(inputField.getType());
        setValue(inputField.getValue());
        setValidationRule(inputField.getValidationRule());

        setFont(inputField.getFont());
        setMaxLength(inputField.getMaxLength());
        // The response's format type is stored in fieldType; format itself is not copied and stays
        // null.
        setFieldType(inputField.getFormatType());
        setMultiline(inputField.isMultiline());
    }
}
