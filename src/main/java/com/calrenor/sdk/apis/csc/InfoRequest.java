/*
 * Fetches the provider's capability description by posting only a language code to the "info"
 * endpoint under the configured base URL, with no Authorization header. The reply is parsed into
 * an InfoResponse, and any failure yields null.
 */
package com.calrenor.sdk.apis.csc;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.csc.responses.InfoResponse;
import com.calrenor.sdk.http.AppConfig;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Gets the capabilities and information of a service provider.
 */
public class InfoRequest extends Request {


    public InfoRequest() {
    }

    @Override
    public Response parseResponse(Response _var) {
        // If assembleResponse returns another type, the cast throws ClassCastException, which send
        // turns into null.
        return (InfoResponse) this.assembleResponse(_var, InfoResponse.class);
    }

    @Override
    public Response send() {

        try {

            /* build header */
            String url = AppConfig.getBaseUrl() + "info";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            HttpRequester.getInstance().setHeaders(headers);

            /* request body */
            JSONObject params = new JSONObject();
            String lang = "lang";
            String enUS ="en-US";
            // lang is read from the "language" setting, with "en-US" as the default argument.
            params.put(lang, AppSettings2.getString("language", enUS));

            InfoResponse response = (InfoResponse) this.parseResponse(HttpRequester.getInstance().post(url, params.toString()));
            return response;
        } catch (Exception e) {
            return null;
        }
    }


}
