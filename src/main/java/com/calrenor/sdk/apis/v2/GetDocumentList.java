/*
 * Fetches one page of documents filtered by status and turns the reply into a
 * DocumentListResponse. send builds a path from the status, the page size and the page number,
 * adds folder and optional search-text headers, and then hands the raw reply to parseResponse. If
 * the body is a JSON array, parseResponse copies each entry into a DocumentResponse; any other
 * body is parsed as a list object. setDocumentName must be called before send for the search text
 * to be used.
 */
package com.calrenor.sdk.apis.v2;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentDetailResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentListResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.io.File;
import java.util.HashMap;

public class GetDocumentList extends Request {

    private final String documentStatus;
    private final String pageNumber;
    private final String recordsPerPage;
    /**
     * This is the only field that is not final, and it is sent as the x-search-text header only
     * when it is non-null and non-empty.
     */
    private String documentName;

    public GetDocumentList(String documentStatus, String pageNumber, String recordsPerPage) {
        this.documentStatus = documentStatus;
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
    }

    @Override
    public Response parseResponse(Response response) {
        DocumentListResponse listResponse = new DocumentListResponse();
        try {
            Gson gson = new Gson();
            // Gson returns null for an empty body, which leaves the list empty but still copies
            // the status. A JSON object instead of an array makes Gson throw, which sends control
            // to the catch.
            DocumentDetailResponse[] detailResponseArray = gson.fromJson(response.getJsonResponse(), DocumentDetailResponse[].class);
            if (detailResponseArray != null) {
                for (DocumentDetailResponse detailResponse : detailResponseArray) {
                    DocumentResponse documentResponse = new DocumentResponse();
                    documentResponse.setDocumentId(detailResponse.getDocumentId());
                    documentResponse.setDocumentName(detailResponse.getDocumentName());
                    documentResponse.setDocumentStatus(detailResponse.getDocumentStatus());
                    documentResponse.setDocumentOwner(detailResponse.getDocumentOwner());
                    documentResponse.setNextSigner(detailResponse.getNextSigner());
                    documentResponse.setModifiedOn(detailResponse.getModifiedOn());
                    documentResponse.setOwnerName(detailResponse.getOwnerName());
                    // Only these seven detail fields are carried over, so other fields in each
                    // entry are dropped.
                    listResponse.getDocumentList().add(documentResponse);
                }
            }
            listResponse.setStatusCode(response.getStatusCode());
            listResponse.setStatusMessage(response.getStatusMessage());
        } catch (Exception ex) {
            // Body is not an array of documents; parse it as a list response object instead
            Gson gson = new Gson();
            // On this path the status code and message are not copied from the raw response, and
            // an exception thrown here is caught in send, which then returns null.
            listResponse = gson.fromJson(response.getJsonResponse(), DocumentListResponse.class);
        }
        return listResponse;
    }

    @Override
    public Response send() {
        DocumentListResponse listResponse = null;
        try {
            // Page size comes before page number: for status "pending", page "1" and 20 records
            // per page, the path is "/v2/documents/pending/20/1".
            String url = AppSettings2.getString("url", "") + "/v2/documents/" + documentStatus + "/" + recordsPerPage + "/" + pageNumber;

            HashMap<String, String> map = assembleHeaders();
            // Every list request asks for the "inbox" folder; the value is fixed.
            map.put("x-folder", "inbox");

            if (documentName != null && !documentName.isEmpty()) {
                map.put("x-search-text", documentName);
            }

            HttpRequester.getInstance().setHeaders(map);
            listResponse = (DocumentListResponse) parseResponse(HttpRequester.getInstance().get(url));

        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return listResponse;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }
}
