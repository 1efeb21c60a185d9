package com.calrenor.sdk.apis.csc.responses;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;

/**
 * One signing server as the server describes it: its info fields with its capacities and
 * authentications.
 */
public class SigningServerInfoResponse extends Response {

    private String name;
    private String provider;
    private String host_url;
    private String client_id;
    private SignatureSettingsResponse.Capacities[] capacities;

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public String getHostUrl() {
        return host_url;
    }

    public String getClientId() {
        return client_id;
    }

    public SignatureSettingsResponse.Capacities[] getCapacities() {
        return capacities;
    }
}
