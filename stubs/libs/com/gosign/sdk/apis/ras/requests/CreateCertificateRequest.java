/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): the body of a device
 * registration, the base64 CSR and the device described.
 */
package com.gosign.sdk.apis.ras.requests;

import com.gosign.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

public class CreateCertificateRequest {

    private String csr;
    private GetRegisteredDevicesResponse.RegisteredDevices device;

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public void setDevice(GetRegisteredDevicesResponse.RegisteredDevices device) {
        this.device = device;
    }
}
