/*
 * Asks the service to sign a hash with a credential. send() posts credentialID, SAD, a one-element
 * hash array, signAlgo, the language setting and, when set, hashAlgo and signAlgoParams to
 * signatures/signHash under AppConfig's base URL. The reply goes through parseResponse, which maps
 * it to SignatureSignHashResponse and fills an empty error description from the status message, so
 * the error text is found in one field. Exceptions are printed in debug mode and produce null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.SignatureSignHashResponse;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignatureSignHashRequest extends Request {
    private String credentialId;
    /**
     * List of hash values, of which send() reads only index 0.
     */
    private List<String> hash;
    private String hashAlgo;
    private String sad;
    private String signAlgo;
    private String signAlgoParams;

    public SignatureSignHashRequest(String credentialId, String Sad,
            List<String> hash, String hashAlgo, String signAlgo,
            String signAlgoParams) {
        setCredentialId(credentialId);
        setSad(Sad);
        setHash(hash);
        setHashAlgo(hashAlgo);
        setSignAlgo(signAlgo);
        setSignAlgoParams(signAlgoParams);
    }

    public String getCredentialId() {
        return this.credentialId;
    }

    public List<String> getHash() {
        return this.hash;
    }

    @Override
    public Response parseResponse(Response baseResp) {
        Response base = super.assembleResponse(baseResp,
                SignatureSignHashResponse.class);
        SignatureSignHashResponse resp = (SignatureSignHashResponse) base;
        // Example: errorDescription null and statusMessage "invalid SAD" yields errorDescription
        // "invalid SAD"; an existing non-empty description is never overwritten.
        if ((resp.getErrorDescription() == null || resp.getErrorDescription()
                .isEmpty())
                && resp.getStatusMessage() != null
                && !resp.getStatusMessage().isEmpty()) {
            resp.setErrorDescription(resp.getStatusMessage());
        }
        return base;
    }

    @Override
    public Response send() {
        SignatureSignHashResponse response = null;
        try {
            String url = AppConfig.getBaseUrl() + "signatures/signHash";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", AppConfig.getWebsocketUrl());
            HttpRequester.getInstance().setHeaders(headers);
            JSONObject obj = new JSONObject();
            obj.put("credentialID", credentialId);
            obj.put("SAD", sad);
            JSONArray hashArray = new JSONArray();
            // Entries after index 0 are ignored; an empty list throws IndexOutOfBoundsException
            // here and a null list a NullPointerException, both caught so send() returns null.
            hashArray.put(hash.get(0));
            obj.put("hash", hashArray);
            // hashAlgo and signAlgoParams are optional and omitted when null or empty, while
            // signAlgo is always put, and org.json drops it if null.
            if (!(hashAlgo == null || hashAlgo.isEmpty())) {
                obj.put("hashAlgo", hashAlgo);
            }
            obj.put("signAlgo", signAlgo);
            if (!(signAlgoParams == null || signAlgoParams.isEmpty())) {
                obj.put("signAlgoParams", signAlgoParams);
            }
            // lang falls back to en-US when no language setting is stored.
            obj.put("lang",
                    AppSettings2.getString("language", "en-US"));
            Response rawResponse = HttpRequester.getInstance().post(url, obj.toString());
            response = (SignatureSignHashResponse) parseResponse(rawResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public void setHash(List<String> hash) {
        this.hash = hash;
    }

    public void setHashAlgo(String hashAlgo) {
        this.hashAlgo = hashAlgo;
    }

    public void setSad(String Sad) {
        this.sad = Sad;
    }

    public void setSignAlgo(String signAlgo) {
        this.signAlgo = signAlgo;
    }

    public void setSignAlgoParams(String signAlgoParams) {
        this.signAlgoParams = signAlgoParams;
    }
}
