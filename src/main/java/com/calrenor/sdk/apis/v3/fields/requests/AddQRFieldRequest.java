/*
 * Add-field request for a QR code; both constructors set type to "qrcode".
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;

public class AddQRFieldRequest extends AddFieldRequest {
    private String type;

    public AddQRFieldRequest() {
        setType("qrcode");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Copies name, dimensions and page from an existing QR field; order is not set here.
     */
    public AddQRFieldRequest(GetDocumentFieldsResponse.QRField qrField) {
        setFieldName(qrField.getFieldName());
        setDimensions(qrField.getDimensions().getField());
        setPageNo(qrField.getPageNo());
        setType("qrcode");
    }
}
