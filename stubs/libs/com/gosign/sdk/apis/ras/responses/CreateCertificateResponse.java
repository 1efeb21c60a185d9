/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk): the certificate the server
 * issued for the device key (base64 DER) and the alias to keep it under.
 */
package com.gosign.sdk.apis.ras.responses;

import com.calrenor.sdk.apis.Response;

public class CreateCertificateResponse extends Response {

    private String alias;
    private String certificate;

    public String getAlias() {
        return alias;
    }

    public String getCertificate() {
        return certificate;
    }
}
