/*
 * Carries SMS OTP settings that Gson fills from snake_case JSON keys: an enabled flag, a list of
 * methods, a mobile number, an OTP length and a retry duration. The int fields are 0 and the flag
 * is false when never set.
 */
package com.calrenor.sdk.apis.v3.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SmsOtp implements Serializable {

    private boolean enabled;
    /**
     * The list can only come from deserialization, because there is no setter; it is null if the
     * key is missing.
     */
    @SerializedName("methods")
    private List<String> methods;
    @SerializedName("mobile_number")
    private String mobileNumber;
    /**
     * Filled from "otp_length" and "retry_duration"; no unit or range is checked here.
     */
    @SerializedName("otp_length")
    private int otpLength;
    @SerializedName("retry_duration")
    private int retryDuration;

    public List<String> getMethods() {
        return methods;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getOtpLength() {
        return otpLength;
    }

    public int getRetryDuration() {
        return retryDuration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setOtpLength(int otpLength) {
        this.otpLength = otpLength;
    }

    public void setRetryDuration(int retryDuration) {
        this.retryDuration = retryDuration;
    }
}
