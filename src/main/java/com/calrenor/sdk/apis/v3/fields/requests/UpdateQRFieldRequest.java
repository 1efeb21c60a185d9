package com.calrenor.sdk.apis.v3.fields.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a request that moves or resizes a QR code field: an UpdateFieldRequest with its type.
 */
public class UpdateQRFieldRequest extends UpdateFieldRequest {
    @SerializedName("field_type")
    private String fieldType;

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
