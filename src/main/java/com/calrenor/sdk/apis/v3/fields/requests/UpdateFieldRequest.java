/*
 * Adds an OtpAuthentication object and a placeholder string to the base field properties for
 * update requests.
 */
package com.calrenor.sdk.apis.v3.fields.requests;

import com.calrenor.sdk.apis.v3.common.OtpAuthentication;

public class UpdateFieldRequest extends FieldRequest {
    /**
     * Left null unless setAuthentication is called.
     */
    private OtpAuthentication authentication;
    private String placeholder;

    public OtpAuthentication getAuthentication() {
        return authentication;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setAuthentication(OtpAuthentication authentication) {
        this.authentication = authentication;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
