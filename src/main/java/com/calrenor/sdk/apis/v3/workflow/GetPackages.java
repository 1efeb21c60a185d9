/*
 * Fetches one page of packages for a status. send builds the URL from status, page and page size,
 * adds an archive folder header for archived status and a Base64 search header when a document
 * name was set, then GETs the list. parseResponse reads the body as a bare JSON array and falls
 * back to a PackageListResponse object, copying status code and message either way.
 */
package com.calrenor.sdk.apis.v3.workflow;

import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageListResponse;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.HttpRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GetPackages extends Request {
    private final String status;
    private final String pageNumber;
    private final String recordsPerPage;
    /**
     * Optional search text that must be set before send. Null or empty sends no x-search-text
     * header.
     */
    private String documentName;

    public GetPackages(String status, String pageNumber, String recordsPerPage) {
        this.status = status;
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
    }

    @Override
    public Response parseResponse(Response response) {
        PackageListResponse finalResponse = new PackageListResponse();
        Gson gson = new Gson();
        try {
            // If json response is blank then there is not any packages in this category
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                // Gson throws JsonSyntaxException when the body is a JSON object instead of an
                // array, which sends control to the catch below.
                PackageResponse[] packages = gson.fromJson(response.getJsonResponse(), PackageResponse[].class);
                finalResponse.setPackages(new ArrayList<>(Arrays.asList(packages)));
            }
        } catch (JsonSyntaxException ignore) {
            // The whole body is re-read as a PackageListResponse, replacing the one created above.
            // Other exception types are not caught here and reach send's catch instead.
            finalResponse = gson.fromJson(response.getJsonResponse(), PackageListResponse.class);
        }
        // Runs on every path, including a blank body where no packages were set.
        finalResponse.setStatusCode(response.getStatusCode());
        finalResponse.setStatusMessage(response.getStatusMessage());

        return finalResponse;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    @Override
    public PackageListResponse send() {
        PackageListResponse response = null;
        try {
            String url = AppSettings2.getString("url", "");
            // Status "archived", page "1" and "20" records give .../v4/packages/ARCHIVED/1/20.
            url += "/v4/packages/" + status.toUpperCase() + "/" + pageNumber + "/" + recordsPerPage;
            HashMap<String, String> headers = assembleHeaders();
            // Matched case-insensitively, so both "archived" and "ARCHIVED" add the header.
            if (status.equalsIgnoreCase("Archived"))
                headers.put("x-folder", "ARCHIVE");
            if (this.documentName != null && !this.documentName.isEmpty()) {
                // getBytes uses the platform default charset.
                byte[] data = this.documentName.getBytes();
                String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
                // Base64.NO_WRAP keeps the value on a single line, as a header value requires. For
                // example, "ab" is sent as YWI=.
                headers.put("x-search-text", base64.trim());
            }
            HttpRequester.getInstance().setHeaders(headers);
            response = (PackageListResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return response;
    }
}
