/*
 * Maps a token endpoint JSON reply onto fields through Gson, plus three extra values set through
 * setters. Only those three fields have setters; the annotated ones are filled by deserialization
 * alone.
 */
package com.calrenor.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class AuthenticationResponse extends Response {
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    private String mobileNumber;
    private String otpAccessToken;
    private String xAccessToken;

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getExpiresIn() {
        return this.expiresIn;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public String getOtpAccessToken() {
        return this.otpAccessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getTokenType() {
        return this.tokenType;
    }

    public String getXAccessToken() {
        return this.xAccessToken;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setOtpAccessToken(String otpAccessToken) {
        this.otpAccessToken = otpAccessToken;
    }

    public void setXAccessToken(String xAccessToken) {
        this.xAccessToken = xAccessToken;
    }

    @Override
    public String toString() {
        // Lists every field except xAccessToken, in declaration order.
        return "AuthenticationResponse{token_type='" + this.tokenType + '\'' + ", expires_in='" + this.expiresIn + '\'' + ", access_token='" + this.accessToken + '\'' + ", refresh_token='" + this.refreshToken + '\'' + ", mobileNumber='" + this.mobileNumber + '\'' + ", otpAccessToken='" + this.otpAccessToken + '\'' + '}';
    }
}
