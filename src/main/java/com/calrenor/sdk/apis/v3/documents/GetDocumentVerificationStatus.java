/*
 * Fetches the verification records of one document over GET and reduces them to the single record
 * for one field. send builds the document's verification URL, puts the request headers on the
 * shared HttpRequester instance, performs the call and hands the raw Response to parseResponse.
 * parseResponse decodes a JSON list with Gson and picks one entry. Any exception along this path
 * is printed in debug and send returns null.
 */
package com.calrenor.sdk.apis.v3.documents;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.CalreNorSDK;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.util.Logger;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Request to get verification status of the document.
 */
public class GetDocumentVerificationStatus extends Request {
    /**
     * Compared case-insensitively against each entry's field name to choose the returned entry; it
     * is not part of the URL.
     */
    private final String fieldID;
    private final String documentID;

    /**
     * Initializes class for getting verification status of the package.
     *
     * @param packageID ID of the Package.
     * @param documentID ID of the Document.
     * @param fieldID name of the Field.
     */
    public GetDocumentVerificationStatus(String packageID, String documentID, String fieldID) {
        super(packageID);
        this.documentID = documentID;
        this.fieldID = fieldID;
    }

    @Override
    public Response parseResponse(Response response) {
        // Fallback result: an empty Verification is returned when the body is null or empty, or
        // decodes to an empty list, and it still carries the HTTP status.
        Response resp = new VerificationResponse.Verification();

        if (response.getJsonResponse()!=null && !response.getJsonResponse().isEmpty()) {
            Gson gson = new Gson();
            Type verificationListType = new TypeToken<List<VerificationResponse.Verification>>(){}.getType();
            List<VerificationResponse.Verification> list = gson.fromJson(response.getJsonResponse(), verificationListType);
            int position = 0;
            if (list != null && !list.isEmpty()) {
                // Pick the entry matching the field, or the first one if none matches
                for (int i = 0; i < list.size(); i++) {
                    // For entries named "Sig1" and "sig2" and fieldID "SIG2", the loop stops at i
                    // = 1; entries with a null name are skipped, and with no match position stays
                    // 0, so the first entry is returned.
                    if (list.get(i).getFieldName() != null && list.get(i).getFieldName().equalsIgnoreCase(fieldID)) {
                        position = i;
                        break;
                    }
                }
                resp = list.get(position);
            }
        }

        // The status code and message are copied onto whichever object was chosen, so callers see
        // the HTTP outcome even on the fallback.
        resp.setStatusCode(response.getStatusCode());
        resp.setStatusMessage(response.getStatusMessage());
        return resp;
    }

    @Override
    public Response send() {
        VerificationResponse.Verification response = null;

        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/verification";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            Response result = HttpRequester.getInstance().get(url);
            Logger.debug(CalreNorSDK.getAppContext(), "Result " + result);
            response = (VerificationResponse.Verification) parseResponse(result);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }
}
