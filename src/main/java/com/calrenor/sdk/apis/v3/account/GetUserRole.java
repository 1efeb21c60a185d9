/*
 * Loads the user's role and settings with a GET to the account role path and maps the JSON onto a
 * GetUserRoleResponse with Gson. parseResponse then re-reads the raw JSON with org.json to find
 * which flags under "user_setting" the server left out, and sets those to true instead of keeping
 * whatever Gson produced. The status code and message are copied from the raw response whatever
 * the body held. send adds an "x-base64: false" header to the defaults; on any exception it logs
 * the exception and returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRole extends Request {



    @Override
    public GetUserRoleResponse parseResponse(final Response response) {

        // Starts as an empty object so that a null or empty body still yields a response carrying
        // the HTTP status.
        GetUserRoleResponse getUserRoleResponse = new GetUserRoleResponse();
        Gson gson = new Gson();

        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            getUserRoleResponse = gson.fromJson(response.getJsonResponse(), GetUserRoleResponse.class);

            try {
                // Settings missing from the server reply default to allowed
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("allow_delete_document")) {
                    getUserRoleResponse.getUserSetting().setAllowDeleteDocument(true);
                }
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("allow_owner_change_recipient")) {
                    getUserRoleResponse.getUserSetting().setAllowOwnerChangeRecipient(true);
                }
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("allow_sign_documents")) {
                    getUserRoleResponse.getUserSetting().setSignDocumentsAllowed(true);
                }

                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("signature_fields")) {
                    // A missing "signature_fields" object is replaced by one with setAll(true),
                    // rather than left null as Gson leaves absent fields.
                    GetUserRoleResponse.SignatureFields signatureFields = new GetUserRoleResponse.SignatureFields();
                    signatureFields.setAll(true);
                    getUserRoleResponse.getUserSetting().setSignatureFields(signatureFields);
                }
                if (!new JSONObject(response.getJsonResponse()).getJSONObject("user_setting").has("form_fields")) {
                    GetUserRoleResponse.FormFields  formFields = new GetUserRoleResponse.FormFields();
                    formFields.setAll(true);
                    getUserRoleResponse.getUserSetting().setFormFields(formFields);
                }
            } catch (JSONException e) {
            }

        }
        // The status is copied outside the body check, so empty replies get it too.
        getUserRoleResponse.setStatusCode(response.getStatusCode());

        getUserRoleResponse.setStatusMessage(response.getStatusMessage());

        return getUserRoleResponse;
    }

    @Override
    public GetUserRoleResponse send() {
        GetUserRoleResponse getUserRoleResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/account/role";
            HashMap<String, String> headers = assembleHeaders();
            headers.put("x-base64", "false");
            HttpRequester.getInstance().setHeaders(headers);
            getUserRoleResponse = parseResponse(HttpRequester.getInstance().get(serviceEndpoint));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return getUserRoleResponse;

    }


}
