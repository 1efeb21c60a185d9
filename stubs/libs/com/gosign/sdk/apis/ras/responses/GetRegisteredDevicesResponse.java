/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): a device as the server records
 * it.
 */
package com.gosign.sdk.apis.ras.responses;

import com.google.gson.annotations.SerializedName;

public class GetRegisteredDevicesResponse {

    public static class RegisteredDevices {
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("device_name")
        private String deviceName;
        private boolean biometric;
        @SerializedName("secure_element")
        private boolean secureElement;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setBiometric(boolean biometric) {
            this.biometric = biometric;
        }

        public void setSecureElement(boolean secureElement) {
            this.secureElement = secureElement;
        }
    }
}
