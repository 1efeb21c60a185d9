/*
 * Fetches signature verification results for one document and turns a JSON array into a
 * VerificationListResponse. send builds the URL, sets the headers, sends a GET request and passes
 * the reply to its own parseResponse. parseResponse deserializes the array and copies the status
 * code and message across. Failures in send are printed through printExceptionInDebug and yield
 * null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * {@link Request} Class for getting the information of the validity of Signature
 */
public class DocumentVerification extends Request {
    private final String documentID;

    public DocumentVerification(final String packageID, final String documentID) {
        super(packageID);
        this.documentID = documentID;
    }

    @Override
    public Response parseResponse(final Response response) {
        // Created before parsing, so a response is returned even when the body is null or empty;
        // in that case no list is set.
        VerificationListResponse verificationListResponse = new VerificationListResponse();
        try {
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                // Expects a top-level JSON array, where each element becomes a Verification. The
                // fixed-size Arrays.asList result is copied into an ArrayList, so the stored list
                // can grow.
                VerificationResponse.Verification[] ver = new Gson().fromJson(response.getJsonResponse(), VerificationResponse.Verification[].class);
                verificationListResponse.setVerificationList(new ArrayList<>(Arrays.asList(ver)));
            }
            // Runs only if deserialization did not throw; when Gson fails, these lines are skipped
            // and the object comes back without status fields.
            verificationListResponse.setStatusCode(response.getStatusCode());
            verificationListResponse.setStatusMessage(response.getStatusMessage());
        } catch (Exception ignored) {
            printExceptionInDebug(ignored);
        }

        return verificationListResponse;
    }

    @Override
    public Response send() {
        VerificationListResponse verificationListResponse;
        try {
            // Get verification url
            final String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/verification";

            // Assemble headers
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            // Send request
            final Response response = HttpRequester.getInstance().get(url);

            // Parse the Response
            verificationListResponse = (VerificationListResponse) parseResponse(response);
        } catch (Exception ignore) {
            printExceptionInDebug(ignore);
            // Any failure in building, sending or casting makes send return null rather than a
            // partly filled object.
            verificationListResponse = null;
        }

        return verificationListResponse;
    }
}
