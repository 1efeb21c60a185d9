/*
 * Fetches account details with a GET to the account path and parses them into a
 * GetAccountDetailResponse. An optional OTP token, set through setOtpToken before send, replaces
 * the Authorization header with a bearer value built from it. Without the token, the default
 * headers are used unchanged. Exceptions are logged and send returns null.
 */
package com.calrenor.sdk.apis.v3.account;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class GetAccountDetail extends Request {

    public GetAccountDetail() {
    }

    public String getOtpToken() {
        return otpToken;
    }

    public void setOtpToken(String otpToken) {
        this.otpToken = otpToken;
    }

    private String otpToken;

    @Override
    public GetAccountDetailResponse parseResponse(final Response response) {
        return (GetAccountDetailResponse) assembleResponse(response, GetAccountDetailResponse.class);
    }

    @Override
    public GetAccountDetailResponse send() {
        GetAccountDetailResponse getAccountDetailResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/account";

            HashMap<String, String> headers = assembleHeaders();
            // The put comes after assembleHeaders, so the OTP bearer overrides any Authorization
            // value those headers already hold; for example, token "abc" gives "Bearer abc".
            if (otpToken != null) {
                headers.put("Authorization", "Bearer " + otpToken);
            }
            HttpRequester.getInstance().setHeaders(headers);
            getAccountDetailResponse = parseResponse(HttpRequester.getInstance().get(serviceEndpoint));
        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }

        return getAccountDetailResponse;

    }
}
