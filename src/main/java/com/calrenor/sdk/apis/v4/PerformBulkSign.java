/*
 * Performs the bulk signature: send() serializes the whole BulkSignRequestModel with Gson, posts
 * it to /v4/packages/sign and parses the reply into a PerformBulkSignResponse. When the model
 * holds an OTP, that value also goes out as an "x-otp" header next to the standard headers. Any
 * error is printed and send() returns null.
 */
package com.calrenor.sdk.apis.v4;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v4.request.BulkSignRequestModel;
import com.calrenor.sdk.apis.v4.responses.PerformBulkSignResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class PerformBulkSign extends Request {
    private final BulkSignRequestModel bulkSignRequestModel;

    public PerformBulkSign(BulkSignRequestModel bulkSignRequestModel) {
        this.bulkSignRequestModel = bulkSignRequestModel;
    }

    @Override
    public PerformBulkSignResponse parseResponse(Response response) {
        return (PerformBulkSignResponse) assembleResponse(response, PerformBulkSignResponse.class);
    }

    @Override
    public PerformBulkSignResponse send() {
        PerformBulkSignResponse bulkSignResponse = null;

        try {
            String url;
            String baseUrl = AppSettings2.getString("url", "");
            url = baseUrl + "/v4/packages/sign";

            HashMap<String,String> headers = assembleHeaders();
            // A null model throws here, inside the try, so send() returns null.
            String otp=bulkSignRequestModel.getOTP();
            if (otp != null)
                headers.put("x-otp",otp);

            HttpRequester.getInstance().setHeaders(headers);

            Gson gson = new Gson();
            // The otp field has no @SerializedName, so Gson also writes a non-null OTP into the
            // body under the key "otp".
            String body = gson.toJson(bulkSignRequestModel);

            bulkSignResponse = parseResponse(HttpRequester.getInstance().post(url, body));
        } catch (Exception e) {
            printExceptionInDebug(e);
        }

        return bulkSignResponse;
    }
}
