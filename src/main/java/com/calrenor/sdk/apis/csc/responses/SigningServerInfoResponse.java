package com.calrenor.sdk.apis.csc.responses;

import com.calrenor.sdk.apis.Response;

/**
 * One signing server as the server describes it: its name, host address and client id.
 */
public class SigningServerInfoResponse extends Response {

    private String name;
    private String host_url;
    private String client_id;

    public String getName() {
        return name;
    }

    public String getHostUrl() {
        return host_url;
    }

    public String getClientId() {
        return client_id;
    }
}
