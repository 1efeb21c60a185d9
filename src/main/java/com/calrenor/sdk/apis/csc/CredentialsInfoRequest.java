/*
 * Asks the CSC provider for details on one credential, posting its id plus an optional
 * certificates value and info flags to the configured base URL. The reply is parsed into a
 * CredentialsInfoResponse. The constructor stores the four inputs through public setters, which
 * can change them again before send builds the body; any failure in send yields null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.CredentialsInfoResponse;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * It provides the information about the credential and the key associated with it.
 */
public class CredentialsInfoRequest extends Request {
    private String credentialId;
    private String certificates;
    /**
     * Boxed Boolean, so null (not set) can be told apart from false.
     */
    private Boolean certificateInfo;
    private Boolean authInfo;

    public CredentialsInfoRequest(String credentialId, String certificates,
                                  Boolean certificateInfo,
                                  Boolean authInfo) {
        this.setCredentialId(credentialId);
        this.setCertificates(certificates);
        this.setCertificateInfo(certificateInfo);
        this.setAuthInfo(authInfo);
    }

    public String getCredentialId() {
        return credentialId;
    }

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, CredentialsInfoResponse.class);
    }

    @Override
    public Response send() {
        try {
            /* build header */
            String url = AppConfig.getBaseUrl() + "credentials/info";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", AppConfig.getWebsocketUrl());
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            params.put("credentialID", credentialId);
            // Optional values are left out when unset: the certificates string when null or empty,
            // and each flag when null. Boolean.FALSE is still sent as false, while null sends no
            // key at all.
            if (certificates != null && !certificates.isEmpty())
                params.put("certificates", certificates);
            if (certificateInfo != null)
                params.put("certInfo", certificateInfo);
            if (authInfo != null)
                params.put("authInfo", authInfo);
            String lang = "lang";
            String enUS ="en-US";
            // lang is read from the "language" setting, with "en-US" as the default argument.
            params.put(lang, AppSettings2.getString("language", enUS));

            CredentialsInfoResponse response = (CredentialsInfoResponse) this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public void setAuthInfo(Boolean authInfo) {
        this.authInfo = authInfo;
    }

    public void setCertificateInfo(Boolean certificateInfo) {
        this.certificateInfo = certificateInfo;
    }

    public void setCertificates(String certificates) {
        this.certificates = certificates;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }
}
