/*
 * Fetches the current delegate-signing settings with a GET and passes the reply to parseResponse,
 * which asks assembleResponse for a DelegateSettingsResponse. UpdateDelegateSigning writes to the
 * same path with a PUT.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.responses.DelegateSettingsResponse;
import com.calrenor.sdk.http.HttpRequester;

public class DelegateSettings extends Request {

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, DelegateSettingsResponse.class);
    }

    @Override
    public Response send() {
        Response result = null;
        try {
            // With no stored url, the empty default leaves only the relative path, so the link
            // becomes "/v4/settings/delegate/" alone; with a base B it is
            // "B/v4/settings/delegate/".
            String requestLink = AppSettings2.getString("url", "");
            requestLink = requestLink + "/v4/settings/delegate/";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            result = parseResponse(HttpRequester.getInstance().get(requestLink));
        } catch (Exception e) {
            // a failed request yields null
            printExceptionInDebug(e);
        }
        return result;
    }
}
