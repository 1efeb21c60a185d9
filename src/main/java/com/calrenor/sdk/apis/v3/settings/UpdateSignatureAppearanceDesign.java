/*
 * Sets the default signature appearance design by PUTting {"default_design": name} to the design
 * path and parsing the reply as a plain Response. The name is sent whatever its value, with no
 * emptiness check.
 */
package com.calrenor.sdk.apis.v3.settings;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateSignatureAppearanceDesign extends Request {
    private final String appearanceDesign;

    public UpdateSignatureAppearanceDesign(String appearanceDesign) {
        this.appearanceDesign = appearanceDesign;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response result = null;
        try {
            String requestLink = AppSettings2.getString("url", "");
            requestLink = requestLink + "/v4/settings/signatures/appearance/design";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject base = new JsonObject();
            // Unlike the other appearance updates, this body has no optional keys: it always holds
            // exactly this one property.
            base.addProperty("default_design", appearanceDesign);

            result = parseResponse(HttpRequester.getInstance().put(requestLink, base.toString()));
        } catch (Exception e) {
            // a failed request yields null
            printExceptionInDebug(e);
        }
        return result;
    }
}
