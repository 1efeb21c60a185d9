/*
 * Asks the server, before login, which authentication profiles apply to a username. It posts
 * {"username": email} to /authenticate/pre with the client-credential token, then maps the reply
 * to AuthProfilesResponse.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class AuthenticatePre extends Request
{
	final private String email;


	public AuthenticatePre(String email)
	{
		this.email = email;
	}


	@Override
	public Response parseResponse(Response response)
	{
		return assembleResponse(response, AuthProfilesResponse.class);
	}


	@Override
	public Response send()
	{
		AuthProfilesResponse authenticationResponse = null;

		try
		{
			String url = AppSettings2.getString("url", "");
			url += "/authenticate/pre";

			HashMap<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/json");
			headers.put("Authorization", "Bearer " + AppSettings2.getString("client_credential_access_token", ""));
			headers.put("accept-language", AppSettings2.getString("language", ""));

			JsonObject username = new JsonObject();
			username.addProperty("username", this.email);

			// Headers go onto the shared HttpRequester instance rather than into the post call, so
			// setHeaders must come before post.
			HttpRequester.getInstance().setHeaders(headers);
			Response response = HttpRequester.getInstance().post(url, username.toString());
			authenticationResponse = (AuthProfilesResponse) parseResponse(response);
		}
		catch (Exception e)
		{
			printExceptionInDebug(e);
		}

		// Any exception, including a failed cast or request, leaves this null, so callers must
		// handle a null result.
		return authenticationResponse;
	}
}
