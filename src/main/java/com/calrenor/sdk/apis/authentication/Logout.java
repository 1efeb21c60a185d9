/*
 * Logs the user out by posting {"device_token": ...} to /v4/logout with the standard user-token
 * headers from assembleHeaders. The reply is mapped to a plain Response.
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class Logout extends Request
{
	private final String deviceToken;



	public Logout(String deviceToken)
	{
		this.deviceToken = deviceToken;
	}


	public String getDeviceToken()
	{
		return this.deviceToken;
	}


	@Override
	public Response parseResponse(Response response)
	{
		return assembleResponse(response, Response.class);
	}


	@Override
	public Response send()
	{
		Response response = null;

		try
		{
			String url = AppSettings2.getString("url", "");
			url += "/v4/logout";

			HttpRequester.getInstance().setHeaders(assembleHeaders());

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("device_token", this.deviceToken);

			response = HttpRequester.getInstance().post(url, jsonObject.toString());
			response = this.parseResponse(response);
		}
		catch (Exception e)
		{
			printExceptionInDebug(e);
		}

		// Null only if building or posting the request throws. Otherwise assembleResponse supplies
		// a Response carrying the status code.
		return response;
	}
}
