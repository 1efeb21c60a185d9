/*
 * Reads a package's workflow with a GET to its workflow path and converts the reply into a
 * GetWorkflowDetailsResponse through the shared assembleResponse helper. Any exception, including
 * a failed cast, is logged and send returns null.
 */
package com.calrenor.sdk.apis.v3.recipients;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.HttpRequester;

public class GetWorkflowDetails extends Request {

    public GetWorkflowDetails(String packageID) {
        super(packageID);
    }

    @Override
    public Response parseResponse(Response baseResponse) {
        return assembleResponse(baseResponse, GetWorkflowDetailsResponse.class);
    }

    @Override
    public Response send() {
        GetWorkflowDetailsResponse response = null;
        try {
            // String concatenation turns a null packageID into the literal text null in the path.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/workflow";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            Response jsonResponse = HttpRequester.getInstance().get(url);
            response = (GetWorkflowDetailsResponse) parseResponse(jsonResponse);
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
