/*
 * Deletes a package with an HTTP DELETE and no body to /v4/packages/{packageId}, taking the id
 * from the PackageResponse given at construction. The reply becomes a plain Response, and on any
 * exception send returns null. getPackage returns that same PackageResponse object.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

public class DeletePackage extends Request {
    private final PackageResponse aPackage;

    public DeletePackage(PackageResponse aPackage) {
        this.aPackage = aPackage;
    }

    public PackageResponse getPackage() {
        return aPackage;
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
            // packageId is a long, so id 7 yields .../v4/packages/7. A null aPackage throws here,
            // and send returns null.
            url += "/v4/packages/" + aPackage.getPackageId();

            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().delete(url, null));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
