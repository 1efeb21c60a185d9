/*
 * Response subclass that Gson fills from an OTP reply, carrying a field name and an OTP string
 * next to the shared response data.
 */
package com.calrenor.sdk.apis.v3.permissions.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class OtpResponse extends Response implements Serializable {

    /**
     * Gson reads this from the JSON key field_name; otp has no annotation, so it maps to a key
     * named otp.
     */
    @SerializedName("field_name")
    private String fieldName;

    protected String otp;


    public String getFieldName() {
        return fieldName;
    }

    public String getOtp() {
        return otp;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
