/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): what the server demands of a
 * device key, and the id this device registered under.
 */
package com.gosign.sdk.apis.ras.responses;

import com.calrenor.sdk.apis.Response;
import com.google.gson.annotations.SerializedName;

public class GetDeviceSettingsResponse extends Response {

    @SerializedName("device_key_type")
    private String deviceKeyType;
    @SerializedName("key_size")
    private int deviceKeySize;
    @SerializedName("biometric_required")
    private boolean biometricRequired;
    @SerializedName("device_id")
    private String deviceID;

    public String getDeviceKeyType() {
        return deviceKeyType;
    }

    public int getDeviceKeySize() {
        return deviceKeySize;
    }

    public boolean isBiometricRequired() {
        return biometricRequired;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
