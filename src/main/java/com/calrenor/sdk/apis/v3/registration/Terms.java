/*
 * Fetches the terms and conditions with a GET request and returns them as a
 * TermsAndConditionsResponse, or null if any step throws.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class Terms extends Request {
	@Override
	public Response parseResponse(Response response) {
		return assembleResponse(response, TermsAndConditionsResponse.class);
	}

	@Override
	public Response send() {
		TermsAndConditionsResponse result = null;
		try {
			String url = AppSettings2.getString("url", "") + "/v4/terms/";

			HashMap<String, String> headers = assembleHeaders();
			// The standard headers are sent minus the Authorization entry.
			headers.remove("Authorization");

			HttpRequester.getInstance().setHeaders(headers);

			Response response = HttpRequester.getInstance().get(url);
			// A reply parsed into any other type makes this cast throw; the catch turns that into
			// a null result.
			result = (TermsAndConditionsResponse) parseResponse(response);
		} catch (Exception e) {
			printExceptionInDebug(e);
		}

		return result;
	}
}
