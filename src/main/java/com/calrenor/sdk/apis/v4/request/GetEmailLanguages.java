/*
 * Fetches the email template language settings with a GET to /v4/system/configurations/languages
 * and turns the reply into a GetEmailLanguagesResponse. parseResponse first lets Gson fill the
 * default language and the change flag, then copies the HTTP status over. Last, it cuts the
 * "supported_languages" object out of the raw JSON text and reads it into a map of string keys to
 * string values.
 */
package com.calrenor.sdk.apis.v4.request;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v4.responses.GetEmailLanguagesResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to retrieve the supported languages for Email templates
 */
public class GetEmailLanguages extends Request {

    public GetEmailLanguages() {
    }

    @Override
    public Response send() {

        GetEmailLanguagesResponse getEmailLanguagesResponse = null;

        try {
            String url;
            String baseUrl = AppSettings2.getString("url", "");
            url = baseUrl + "/v4/system/configurations/languages";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            getEmailLanguagesResponse = (GetEmailLanguagesResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return getEmailLanguagesResponse;
    }


    @Override
    public Response parseResponse(Response response) {

        // Stays null when the body is null or empty, so callers get null in that case.
        GetEmailLanguagesResponse response_v4 = null;

        // parsing the response into the object model //
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            response_v4 = gson.fromJson(response.getJsonResponse(), GetEmailLanguagesResponse.class);
            // The object built by Gson has no status data yet, so the code and message are copied
            // from the raw response.
            response_v4.setStatusCode(response.getStatusCode());
            response_v4.setStatusMessage(response.getStatusMessage());

            //extract and set supportedLanguages into a Map<String, String>
            String[] split=response.getJsonResponse().split("supported_languages\":");
            if (split.length>1) {
                int pos=split[1].indexOf("}");
                String substring=split[1].substring(0,pos+1);

                try {
                    JSONObject obj = new JSONObject(substring);
                    Iterator<String> it = obj.keys();
                    Map<String, String> map = new HashMap<String, String>(obj.length());
                    while (it.hasNext()) {
                        String key=it.next();
                        map.put(key, obj.getString(key));
                    }
                    response_v4.setSupportedLanguages(map);
                }
                catch (JSONException e) {
                    // A fragment that fails to parse is printed and the map left unset, but the
                    // rest of the response is still returned.
                    printExceptionInDebug(e);
                }
            }


        }

        return response_v4;
    }
}
