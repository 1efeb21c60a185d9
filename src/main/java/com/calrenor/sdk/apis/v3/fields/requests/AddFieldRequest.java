package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.common.OtpAuthentication;

/**
 * Body of a request that adds a field: the field's place and page (FieldRequest), the recipient
 * order it belongs to, and for in-person signatures the placeholder and the witness's
 * authentication.
 */
public class AddFieldRequest extends FieldRequest {
    private int order;
    private String placeholder;
    private OtpAuthentication authentication;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public OtpAuthentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(OtpAuthentication authentication) {
        this.authentication = authentication;
    }
}
