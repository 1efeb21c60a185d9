package com.calrenor.sdk.apis.v3.documents;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.GetDocumentCertifyPolicyResponse;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Request to get certify policy of the document.
 */
public class GetDocumentCertifyPolicy extends Request {
    private final String documentID;

    /**
     * Initializes class for getting document certify policy.
     * @param packageID ID of the package.
     * @param documentID ID of the document.
     */
    public GetDocumentCertifyPolicy(String packageID, String documentID) {
        super(packageID);
        this.documentID = documentID;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, GetDocumentCertifyPolicyResponse.class);
    }

    @Override
    public Response send() {
        GetDocumentCertifyPolicyResponse response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/documents/" + documentID + "/certify";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = (GetDocumentCertifyPolicyResponse) parseResponse(HttpRequester.getInstance().get(url));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }
}
