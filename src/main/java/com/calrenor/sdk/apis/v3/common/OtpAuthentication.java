/*
 * Couples an OTP enabled flag with the SMS OTP settings read from the "sms_otp" key; smsOtp stays
 * null when that key is absent.
 */
package com.calrenor.sdk.apis.v3.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtpAuthentication implements Serializable {
    private boolean enabled;
    @SerializedName("sms_otp")
    private SmsOtp smsOtp;

    public SmsOtp getSmsOtp() {
        return smsOtp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSmsOtp(SmsOtp smsOtp) {
        this.smsOtp = smsOtp;
    }
}
