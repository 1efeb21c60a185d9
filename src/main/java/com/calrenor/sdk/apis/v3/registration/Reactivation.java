/*
 * Asks the server to resend the account activation message for one email address. It posts
 * {"user_email": userEmail} to the resend path with client-token headers and parses the reply as a
 * plain Response.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class Reactivation extends Request {
	private final String userEmail;

	public Reactivation(String userEmail) {
		this.userEmail = userEmail;
	}

	@Override
	public Response parseResponse(Response response) {
		return assembleResponse(response, Response.class);
	}

	@Override
	public Response send() {
		Response response = null;
		// Exceptions are printed in debug and not rethrown, so response stays null and null is
		// returned.
		try {
			String url = AppSettings2.getString("url", "") + "/v4/account/activation/resend";

			HashMap<String, String> headers = assembleHeadersClientToken();
			// The headers must be set before the post below so that it carries them.
			HttpRequester.getInstance().setHeaders(headers);

			JsonObject body = new JsonObject();
			body.addProperty("user_email", userEmail);

			Response result = HttpRequester.getInstance().post(url, body.toString());
			response = parseResponse(result);
		} catch (Exception e) {
			printExceptionInDebug(e);
		}

		return response;
	}
}
