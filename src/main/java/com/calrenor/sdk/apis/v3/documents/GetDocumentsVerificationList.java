/*
 * Fetches every verification record of one document from the same verification endpoint as the
 * single-field request, but returns the whole decoded list wrapped in a VerificationListResponse.
 * send builds the URL from packageID and the current documentID, sets headers on the shared
 * HttpRequester, issues a GET with a timeout and passes the raw Response to parseResponse. Any
 * exception is printed in debug and yields null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.CalreNorSDK;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetDocumentsVerificationList extends Request {

    /**
     * Not final: setDocumentID can change it between sends, and send reads it only when building
     * the URL.
     */
    private String documentID;

    /**
     * Initializes class for getting verification list of package documents
     * @param packageID ID of the package.
     * @param documentID ID of the document.
     */
    public GetDocumentsVerificationList(String packageID, String documentID) {
        super(packageID);
        this.documentID = documentID;
    }

    public String getDocumentID() {
        return documentID;
    }

    @Override
    public Response parseResponse(Response response) {
        ArrayList<VerificationResponse.Verification> list;
        VerificationListResponse resp = new VerificationListResponse();
        // On a null or empty body no list is set, so the wrapper keeps its default list while
        // still carrying the status.
        if (response.getJsonResponse() != null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            Type VerificationListType = new TypeToken<List<VerificationResponse.Verification>>(){}.getType();
            list = gson.fromJson(response.getJsonResponse(), VerificationListType);
            resp.setVerificationList(list);
        }
        resp.setStatusCode(response.getStatusCode());
        resp.setStatusMessage(response.getStatusMessage());
        return resp;
    }

    @Override
    public Response send() {
        VerificationListResponse response = null;

        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/verification";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            // Calls getWithTimeout with 3*60 = 180 instead of the plain get, so this list call has
            // its own timeout value.
            Response result = HttpRequester.getInstance().getWithTimeout(url, 3*60);
            Logger.debug(CalreNorSDK.getAppContext(), "Result " + result);
            response = (VerificationListResponse) parseResponse(result);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }
}
