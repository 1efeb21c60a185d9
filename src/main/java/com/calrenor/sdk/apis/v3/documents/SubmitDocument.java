package com.calrenor.sdk.apis.v3.documents;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

/**
 * Request to submit the document to all included recipients.
 */
public class SubmitDocument extends Request {
    private String order;

    /**
     * Initializes class for submitting package.
     *
     * @param packageID ID of the package.
     * @param order Order id of the recipient.
     */
    public SubmitDocument(String packageID, String order) {
        super(packageID);
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    @Override
    public Response parseResponse(Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response response = null;
        try {
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + packageID + "/submit";
            HttpRequester.getInstance().setHeaders(assembleHeaders());
            response = parseResponse(HttpRequester.getInstance().post(url, ""));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return response;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
