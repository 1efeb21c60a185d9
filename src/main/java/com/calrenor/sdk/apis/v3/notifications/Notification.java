/*
 * Fetches one page of account notifications with a GET. It then builds a NotificationResponse from
 * the JSON body and from two response headers. The paging values are placed in the URL path rather
 * than in a query. A null or empty body still gives a response object that carries only the status
 * code and message. An exception makes send return null.
 */
package com.calrenor.sdk.apis.v3.notifications;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class Notification extends Request {

    private final String pageNumber;
    private final String recordsPerPage;

    /**
     * Both values are strings that go into the path as given. For example, pageNumber "2" with
     * recordsPerPage "10" gives .../notifications/10/2.
     */
    public Notification(String pageNumber, String recordsPerPage) {
        this.pageNumber = pageNumber;
        this.recordsPerPage = recordsPerPage;
    }

    @Override
    public Response parseResponse(Response response) {
        NotificationResponse notificationResponse = new NotificationResponse();

        // Header counts are read only when there is a body, so for an empty reply totalRecords and
        // unreadRecords stay null.
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            notificationResponse = gson.fromJson(response.getJsonResponse(), NotificationResponse.class);

            // The counts come from response headers, not from the body. They are set after Gson
            // parsing, so they replace any value Gson may have filled in.
            notificationResponse.setTotalRecords((String) response.getResponseHeaders().get("x-total-records"));
            notificationResponse.setUnreadRecords((String) response.getResponseHeaders().get("x-unread-records"));
        }
        // The status is copied on both paths, replacing whatever Gson may have set from the body.
        notificationResponse.setStatusCode(response.getStatusCode());
        notificationResponse.setStatusMessage(response.getStatusMessage());
        return notificationResponse;
    }

    @Override
    public Response send() {
        NotificationResponse response = null;
        try {
            // Records-per-page comes before the page number in the path, joined with "/".
            String url = AppSettings2.getString("url", "") + "/v4/account/notifications"
                    + "/" + recordsPerPage  + "/" + pageNumber;
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            response = (NotificationResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
