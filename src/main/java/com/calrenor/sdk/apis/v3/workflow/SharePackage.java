/*
 * Starts the workflow for a package with an empty-body POST to /v4/packages/{id}/workflow and
 * returns a SharePackageResponse. parseResponse first reads the body as a JSON array of shared
 * documents; if that throws, it hands the whole reply to assembleResponse instead. send returns
 * null when any exception escapes.
 */
package com.calrenor.sdk.apis.v3.workflow;

import com.google.gson.Gson;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.SharePackageResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

import java.util.ArrayList;
import java.util.Arrays;

public class SharePackage extends Request {
    public SharePackage(String packageID) {
        // The id is stored by the Request superclass and read back as packageID in send.
        super(packageID);
    }

    @Override
    public Response parseResponse(Response response) {
        SharePackageResponse sharePackageResponse = new SharePackageResponse();
        try {
            // If json response is blank then there are no shared documents
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                SharePackageResponse.ShareDocument[] listShareDocuments = new Gson().fromJson(response.getJsonResponse(), SharePackageResponse.ShareDocument[].class);
                sharePackageResponse.setSharedDocumentList(new ArrayList<>(Arrays.asList(listShareDocuments)));
            }
            // Status is copied only on this path; the fallback in the catch builds its response
            // from assembleResponse.
            sharePackageResponse.setStatusCode(response.getStatusCode());
            sharePackageResponse.setStatusMessage(response.getStatusMessage());
        } catch (Exception ignore) {
            // Catches any exception, such as a body that is a JSON object, and discards the partly
            // filled object.
            sharePackageResponse = (SharePackageResponse) assembleResponse(response, SharePackageResponse.class);
        }

        return sharePackageResponse;
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "");
            url += "/v4/packages/" + packageID + "/workflow";

            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().post(url, ""));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
