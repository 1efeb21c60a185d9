/*
 * Asks the server to start a password reset for one email address. It posts {"user_email": email}
 * to the reset path with client-token headers and parses the reply as a plain Response.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class ForgotPasswordRequest extends Request {
	private final String email;

	public ForgotPasswordRequest(String email) {
		this.email = email;
	}

	@Override
	public Response parseResponse(Response response) {
		return assembleResponse(response, Response.class);
	}

	@Override
	public Response send() {
		Response result = null;
		// Any failure, from building the URL to parsing, is caught and printed in debug, and
		// send() then returns null, so callers must check for null.
		try {
			// If the "url" setting is missing, the path is appended to an empty string, which
			// gives a relative URL.
			String url = AppSettings2.getString("url", "") + "/v4/account/password/reset";

			HashMap<String, String> headers = assembleHeadersClientToken();
			// The headers are set on the requester before post is called, so the call carries
			// them.
			HttpRequester.getInstance().setHeaders(headers);

			JsonObject data = new JsonObject();
			data.addProperty("user_email", email);

			Response response = HttpRequester.getInstance().post(url, data.toString());
			result = parseResponse(response);
		} catch (Exception e) {
			printExceptionInDebug(e);
		}

		return result;
	}
}
