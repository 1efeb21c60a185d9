/*
 * Finishes a package with an empty-body POST to /v4/packages/{id}/finish/. The reply is parsed
 * into a plain Response, or send returns null if any exception occurs.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Finishing a package
 */
public class FinishPackage extends Request {
    public FinishPackage(String packageId) {
        // The id is kept by the Request superclass, and send reads it back through the inherited
        // packageID field.
        super(packageId);
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "");
            // Unlike the other package calls, this URL ends with a slash, for example
            // .../v4/packages/5/finish/.
            url += "/v4/packages/" + packageID + "/finish/";

            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().post(url, ""));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
