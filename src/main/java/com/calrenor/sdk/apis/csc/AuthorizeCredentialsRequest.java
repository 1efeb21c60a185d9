/*
 * Asks the CSC provider to authorise one signature with a credential, posting the credential id, a
 * single hash and an optional PIN and OTP to the configured base URL with a timeout. The
 * constructor stores all inputs through the setters, so the 500-character description limit
 * applies at construction. send reads those fields when it builds the JSON body.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.AuthorizeCredentialsResponse;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests to authorizing credentials for user certificate for csc
 */
public class AuthorizeCredentialsRequest extends Request {

    /**
     * Instantiates a new Authorize credentials request.
     *
     * @param _credentialId the credential id
     * @param _hash         the hash
     * @param _pin          the pin
     * @param _OTP          the otp
     * @param _documentName the document name
     */
    public AuthorizeCredentialsRequest(String _credentialId, List<String> _hash, String _pin, String _OTP, String _documentName) {
        this.setCredentialId(_credentialId);
        this.setHash(_hash);
        this.setPin(_pin);
        this.setOtp(_OTP);
        this.setDocumentName(_documentName);
    }

    private String credentialId;
    private List<String> hash;
    private String pin;
    private String otp;
    private String documentName;

    @Override
    public Response parseResponse(Response _var) {
        return this.assembleResponse(_var, AuthorizeCredentialsResponse.class);
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public void setHash(List<String> hash) {
        this.hash = hash;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setDocumentName(String documentName) {
        // A null name throws here, outside send's try, so the exception escapes the constructor; a
        // 620-character name is cut to its first 500 characters.
        if(documentName.length() > 500)
            this.documentName = documentName.substring(0, 500);
        else
            this.documentName = documentName;
    }

    @Override
    public Response send() {
        try {
            /* build header */
            String url = AppConfig.getBaseUrl() + "credentials/authorize";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The Authorization header is whatever AppConfig.getWebsocketUrl() returns, used
            // as-is; no prefix is added here.
            headers.put("Authorization", AppConfig.getWebsocketUrl());
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            params.put("credentialID", credentialId);
            // The count is fixed at 1, and only the first hash in the list is sent, as a
            // one-element array; a null or empty list leaves the hash key out entirely.
            params.put("numSignatures", 1);
            params.put("description", documentName);
            if (hash != null && !hash.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(hash.get(0));
                params.put("hash", jsonArray);
            }
            // PIN and OTP are left out when null or empty, so the provider sees no key rather than
            // an empty value.
            if (pin != null && !pin.isEmpty())
                params.put("PIN", pin);
            if (otp != null && !otp.isEmpty())
                params.put("OTP", otp);

            // postWithTimeout bounds the call by AppConfig.getTimeoutMillis(); any exception
            // thrown here or above makes send return null.
            AuthorizeCredentialsResponse response = (AuthorizeCredentialsResponse) this.parseResponse(HttpRequester.getInstance().postWithTimeout(url, params.toString(), AppConfig.getTimeoutMillis()));
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
