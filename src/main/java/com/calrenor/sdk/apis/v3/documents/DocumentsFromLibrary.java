/*
 * Fetches one page of library documents, either the enterprise or the personal set, with an
 * optional search filter. send puts the page size and page number in the URL and the scope and
 * search text in headers, then calls GET. parseResponse reads a JSON array of documents together
 * with a total count taken from a response header. If the body is not an array, it deserializes
 * the whole body as a DocumentsFromLibraryResponse instead. Status code and message are copied
 * onto the result in both cases.
 */
package com.calrenor.sdk.apis.v3.documents;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * {@link Request} Class for fetching a list of documents from the Library.
 */
public class DocumentsFromLibrary extends Request {
    private final String pageNumber;
    private final String recordsPerPage;
    /**
     * Sent unchanged as the x-enterprise header value.
     */
    private final String isEnterprise;
    /**
     * Optional; set it with setSearchQuery before send to filter results.
     */
    private String searchQuery;

    public DocumentsFromLibrary(String pageNumber, String recordsPerPage, String isEnterprise) {
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
        this.isEnterprise = isEnterprise;

    }

    @Override
    public Response parseResponse(final Response response) {
        DocumentsFromLibraryResponse listOfDocuments = new DocumentsFromLibraryResponse();

        // The anonymous TypeToken subclass keeps the generic ArrayList element type, which Gson
        // needs to build LibraryDocuments elements.
        final Type type = new TypeToken<ArrayList<DocumentsFromLibraryResponse.LibraryDocuments>>() {
        }.getType();

        try {
            // With a null or empty body, no list or total is set; only the status is copied below.
            if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
                final ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> documentsList = new Gson().fromJson(response.getJsonResponse(), type);


                listOfDocuments.setDocumentsList(documentsList);

                // The total comes from the x-total-records header, not from the body, and is set
                // only when the body is non-empty.
                listOfDocuments.setTotalRecords(response.getResponseHeaders().get("x-total-records"));

            }
        } catch (JsonSyntaxException ignored) {
            // Reached when the body is JSON but not an array of documents, for example an object;
            // the whole body is then read into the response type directly.
            listOfDocuments = new Gson().fromJson(response.getJsonResponse(), DocumentsFromLibraryResponse.class);
        }

        // Runs after either parsing path, so the caller always receives the HTTP status whenever
        // parsing returned.
        listOfDocuments.setStatusCode(response.getStatusCode());
        listOfDocuments.setStatusMessage(response.getStatusMessage());

        return listOfDocuments;
    }

    @Override
    public Response send() {
        DocumentsFromLibraryResponse documentListResponse = null;
        try {
            // Get library url
            final String url = AppSettings2.getString("url", "") + "/v4/settings/library" + "/" + recordsPerPage + "/" + pageNumber;


            // Assemble headers
            HashMap<String, String> headers = assembleHeaders();

            headers.put("x-enterprise", isEnterprise);

            // A null or empty query adds no header. Otherwise the text is Base64-encoded with
            // NO_WRAP, which keeps line breaks out of the header value.
            if (searchQuery != null && !searchQuery.isEmpty())
                headers.put("x-search-text", Base64.encodeToString(searchQuery.getBytes(), Base64.NO_WRAP).trim());

            HttpRequester.getInstance().setHeaders(headers);


            // Send request
            final Response response = HttpRequester.getInstance().get(url);

            // Parse the Response
            documentListResponse = (DocumentsFromLibraryResponse) parseResponse(response);

        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        // Null when any step threw, including a failure in the fallback parse.
        return documentListResponse;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }
}
