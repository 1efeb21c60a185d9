/*
 * Fetches one page of workflow templates, optionally filtered by a search text. send adds the
 * enterprise value and the Base64 search header to the standard headers and GETs a paged URL.
 * parseResponse reads the body as a list of Template objects and takes the total from the
 * x-total-records header. The search text is read when send builds headers, so setSearchQuery must
 * come first.
 */
package com.calrenor.sdk.apis.v3.recipients;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetTemplateResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GetTemplates extends Request {

    private final String pageNumber;
    private final String recordsPerPage;
    /**
     * Unlike the contact and group lists, this is a string put into the x-enterprise header
     * exactly as given.
     */
    private final String enterprise;

    private String searchQuery;

    public GetTemplates(String pageNumber, String recordsPerPage, String enterprise) {
        // No package ID is set here; the base class's no-argument constructor runs implicitly.
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
        this.enterprise = enterprise;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        GetTemplateResponse response = new GetTemplateResponse();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds Template objects rather than generic maps.
        Type type = new TypeToken<ArrayList<GetWorkflowDetailsResponse.Documents.Template>>() {
        }.getType();
        // There is no fallback: a body that is a JSON object rather than an array makes Gson
        // throw, the exception reaches send, and send returns null; an empty body gives a null
        // list.
        ArrayList<GetWorkflowDetailsResponse.Documents.Template> list = new Gson().fromJson(baseResponse.getJsonResponse(), type);
        response.setTemplatesList(list);
        response.setStatusCode(baseResponse.getStatusCode());
        response.setStatusMessage(baseResponse.getStatusMessage());
        // The total comes from the response header, not from the body.
        response.setTotalRecords(baseResponse.getResponseHeaders().get("x-total-records"));
        return response;
    }

    @Override
    public Response send() {
        GetTemplateResponse response = null;
        try {
            // The path reads templates/{recordsPerPage}/{pageNumber}.
            String url = AppSettings2.getString("url", "") + "/v4/settings/templates" + "/" + recordsPerPage + "/" + pageNumber;
            HashMap<String, String> headers = assembleHeaders();
            headers.put("x-enterprise", enterprise);
            if (searchQuery != null && !searchQuery.isEmpty()) {
                // The query is Base64-encoded from its default-charset bytes. Base64.NO_WRAP keeps
                // the value on a single line, as a header value requires. An empty query sends no
                // header.
                headers.put("x-search-text", Base64.encodeToString(searchQuery.getBytes(), Base64.NO_WRAP).trim());
            }
            HttpRequester.getInstance().setHeaders(headers);
            Response jsonResponse = HttpRequester.getInstance().get(url);
            response = (GetTemplateResponse) parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
