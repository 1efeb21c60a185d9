/*
 * Fetches one page of contacts, with an enterprise flag and an optional search text sent as
 * headers. send builds the paged URL, adds the extra headers to the standard ones, issues a GET
 * and hands the reply to parseResponse. That method first reads the body as a JSON array of
 * contacts and, if that throws, as a single ContactListResponse object. setSearchQuery must be
 * called before send for the filter to apply.
 */
package com.calrenor.sdk.apis.v3.recipients;

import android.util.Base64;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.Arrays;
import java.util.HashMap;

public class GetContactList extends Request {

    /**
     * Page values are kept as strings and pasted into the path as given, without any check.
     */
    private final String pageNumber;
    private final String recordsPerPage;
    private final boolean isEnterprise;

    /**
     * Optional; a null or empty value means no search header is sent.
     */
    private String searchQuery;

    public GetContactList(String pageNumber, String recordsPerPage, boolean isEnterprise) {
        super(null);
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
        this.isEnterprise = isEnterprise;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        ContactListResponse response = new ContactListResponse();
        try {
            // An array reply such as [{...},{...}] becomes two Contact entries appended to the
            // response's list.
            ContactListResponse.Contact arr[] = new Gson()
                    .fromJson(baseResponse.getJsonResponse(), ContactListResponse.Contact[].class);
            if (arr != null) {
                response.getContactList().addAll(Arrays.asList(arr));
            }
            response.setStatusCode(baseResponse.getStatusCode());
            response.setStatusMessage(baseResponse.getStatusMessage());
            // The total count is taken from the x-total-records response header, not from the
            // body, and only on the array path.
            response.setTotalRecords(baseResponse.getResponseHeaders().get("x-total-records"));
        } catch (Exception e) {
            // Not an array: parse as a single response object
            response = new Gson()
                    .fromJson(baseResponse.getJsonResponse(), ContactListResponse.class);
            // Gson returns null for an empty body, so the status is copied only when an object
            // came back and null may be returned; an exception from this fallback parse propagates
            // to send, which returns null.
            if (response != null) {
                response.setStatusCode(baseResponse.getStatusCode());
                response.setStatusMessage(baseResponse.getStatusMessage());
            }
        }
        return response;
    }

    @Override
    public Response send() {
        ContactListResponse response = null;
        try {
            // The path reads contacts/{recordsPerPage}/{pageNumber}.
            String url = AppSettings2.getString("url", "") + "/v4/settings/contacts/" + recordsPerPage + "/" + pageNumber;
            HashMap<String, String> headers = assembleHeaders();
            // The flag travels as the text true or false.
            headers.put("x-enterprise", String.valueOf(isEnterprise));
            if (searchQuery != null && !searchQuery.isEmpty()) {
                // The query is Base64-encoded from its default-charset bytes. Base64.NO_WRAP keeps
                // the value on a single line, as a header value requires.
                headers.put("x-search-text", Base64.encodeToString(searchQuery.getBytes(), Base64.NO_WRAP).trim());
            }
            HttpRequester.getInstance().setHeaders(headers);
            Response jsonResponse = HttpRequester.getInstance().get(url);
            // Both paths of parseResponse build a ContactListResponse, which is what makes this
            // cast valid.
            response = (ContactListResponse) parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
