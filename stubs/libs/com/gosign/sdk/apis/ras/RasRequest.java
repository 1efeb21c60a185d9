/*
 * Stand-in for the remote-authorisation client SDK (com.gosign.sdk), which no registry serves: the
 * common part of its calls to the remote-authorisation server, at AppState's base URL with the RAS
 * access token.
 */
package com.gosign.sdk.apis.ras;

import app.AppState;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;
import com.google.gson.Gson;

import java.util.HashMap;

abstract class RasRequest extends Request {

    /** GET (body null) or POST of a JSON body to path under the base URL; null when unreachable. */
    protected Response call(String path, Object body) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + AppState.getAccessToken());
        try {
            HttpRequester.getInstance().setHeaders(headers);
            String url = AppState.getBaseUrl() + path;
            return parseResponse(body == null ? HttpRequester.getInstance().get(url)
                    : HttpRequester.getInstance().post(url, new Gson().toJson(body)));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
            return null;
        }
    }
}
