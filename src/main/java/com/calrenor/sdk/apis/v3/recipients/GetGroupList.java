/*
 * Fetches one page of groups, with the enterprise scope sent in the x-enterprise header.
 * parseResponse first reads the body as a JSON array of Group entries and, if that throws, falls
 * back to reading a single GroupListResponse object. Unlike the contact list, no total count or
 * search header is involved.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.Arrays;
import java.util.HashMap;

public class GetGroupList extends Request {

    private final String pageNumber;
    private final String recordsPerPage;
    private final boolean isEnterprise;

    public GetGroupList(String pageNumber, String recordsPerPage, boolean isEnterprise) {
        // Groups are not tied to a package, so the base request gets no package ID.
        super(null);
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
        this.isEnterprise = isEnterprise;
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        GroupListResponse response = new GroupListResponse();
        try {
            // An array such as [{...}] adds one Group to the list; if Gson returns null the list
            // stays empty, but the status is still set.
            GroupListResponse.Group arr[] = new Gson()
                    .fromJson(baseResponse.getJsonResponse(), GroupListResponse.Group[].class);
            if (arr != null) {
                response.getGroupList().addAll(Arrays.asList(arr));
            }
            response.setStatusCode(baseResponse.getStatusCode());
            response.setStatusMessage(baseResponse.getStatusMessage());
        } catch (Exception e) {
            // This fallback sits outside any try, so an exception here reaches send's catch and
            // send returns null.
            response = new Gson()
                    .fromJson(baseResponse.getJsonResponse(), GroupListResponse.class);
            // Gson yields null for an empty body, in which case null is returned without a status.
            if (response != null) {
                response.setStatusCode(baseResponse.getStatusCode());
                response.setStatusMessage(baseResponse.getStatusMessage());
            }
        }
        return response;
    }

    @Override
    public Response send() {
        GroupListResponse response = null;
        try {
            // The path reads groups/{recordsPerPage}/{pageNumber}.
            String url = AppSettings2.getString("url", "") + "/v4/settings/groups/" + recordsPerPage + "/" + pageNumber;
            HashMap<String, String> headers = assembleHeaders();
            // The flag travels as the text true or false on top of the standard headers.
            headers.put("x-enterprise", String.valueOf(isEnterprise));
            HttpRequester.getInstance().setHeaders(headers);
            Response jsonResponse = HttpRequester.getInstance().get(url);
            response = (GroupListResponse) parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
