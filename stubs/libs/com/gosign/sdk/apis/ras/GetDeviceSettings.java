/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): reads the device settings the
 * server demands of a device (key type and size, whether biometrics are required).
 */
package com.gosign.sdk.apis.ras;

import com.calrenor.sdk.apis.Response;
import com.gosign.sdk.apis.ras.responses.GetDeviceSettingsResponse;

public class GetDeviceSettings extends RasRequest {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, GetDeviceSettingsResponse.class);
    }

    @Override
    public Response send() {
        return call("/devices/settings", null);
    }
}
