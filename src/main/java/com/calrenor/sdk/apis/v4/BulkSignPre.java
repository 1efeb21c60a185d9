/*
 * Opens a bulk signing round for a list of packages and parses the reply into a
 * BulkSignPreResponse with failed packages and task flags. send() reduces the packages to their
 * numeric ids, wraps them in BulkSignRequest and posts the JSON to /v4/packages/sign/pre. The list
 * given to the constructor is kept as is and exposed through getListPackagesId. Any error is
 * printed and send() returns null.
 */
package com.calrenor.sdk.apis.v4;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.apis.v4.responses.BulkSignPreResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.List;

public class BulkSignPre extends Request {

    private final List<PackageResponse> listPackagesId;

    public BulkSignPre(List<PackageResponse> listPackagesId) {
        this.listPackagesId = listPackagesId;
    }

    /**
     * The request model
     * The body request looks like: {"ids": [61]}
     */
    static class BulkSignRequest {

        private final long[] ids;

        public BulkSignRequest(List<PackageResponse> listPackagesId) {
            // One slot per package, filled in list order; for example, packages with ids 61 and 62
            // give {"ids":[61,62]}, and an empty list gives {"ids":[]}.
            ids = new long[listPackagesId.size()];

            for (int i = 0; i < listPackagesId.size(); i++) {
                ids[i] = listPackagesId.get(i).getPackageId();
            }
        }

        public long[] getIds() {
            return ids;
        }
    }

    public List<PackageResponse> getListPackagesId() {
        return listPackagesId;
    }

    @Override
    public BulkSignPreResponse parseResponse(Response response) {
        return (BulkSignPreResponse) assembleResponse(response, BulkSignPreResponse.class);
    }

    @Override
    public BulkSignPreResponse send() {
        BulkSignPreResponse response = null;

        try {
            String baseUrl = AppSettings2.getString("url", "");
            baseUrl = baseUrl + "/v4/packages/sign/pre";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            Gson gson = new Gson();
            // Gson writes the single field under its own name "ids"; a null list fails here inside
            // the try, so send() returns null.
            String requestBody = gson.toJson(new BulkSignRequest(listPackagesId));

            response = parseResponse(HttpRequester.getInstance().post(baseUrl, requestBody));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }
        return response;
    }
}
