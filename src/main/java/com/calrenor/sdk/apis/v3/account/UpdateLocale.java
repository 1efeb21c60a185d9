/*
 * Updates the user's country and time zone with a JSON PUT to the profile locale path, parsing the
 * reply into a plain Response. Two boolean flags given at construction decide which of the two
 * values go into the body, so a field the user may not change is left out rather than sent. Either
 * constructor sets the same four fields. Any exception in send is logged and send returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateLocale extends Request {
    private final String country;
    private final String timeZone;
    private final boolean isCountryChangeAllowed;
    private final boolean isTimeZoneChangeAllowed;

    public UpdateLocale(String strCountry, String strTimeZone, String strDateFormat, boolean isAllowUserChangeCountry, boolean isAllowUserChangeTimeZone) {
        this.country = strCountry;
        this.timeZone = strTimeZone;
        this.isCountryChangeAllowed = isAllowUserChangeCountry;
        this.isTimeZoneChangeAllowed = isAllowUserChangeTimeZone;
    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response updateLocaleResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/settings/profile/locale";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            JsonObject jsonObject = new JsonObject();
            // With both flags false the body is "{}", and the PUT is still sent.
            if (isCountryChangeAllowed) {
                jsonObject.addProperty("country", country);
            }

            // For example, a true country flag with a false time-zone flag sends only {"country":
            // ...}.
            if (isTimeZoneChangeAllowed) {
                jsonObject.addProperty("timezone", timeZone);
            }
            updateLocaleResponse = parseResponse(HttpRequester.getInstance().put(serviceEndpoint, jsonObject.toString()));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return updateLocaleResponse;

    }

    public UpdateLocale(String strCountry, String strTimeZone, boolean isAllowUserChangeCountry, boolean isAllowUserChangeTimeZone) {
        this.country = strCountry;
        this.timeZone = strTimeZone;
        this.isCountryChangeAllowed = isAllowUserChangeCountry;
        this.isTimeZoneChangeAllowed = isAllowUserChangeTimeZone;
    }
}
