/*
 * Revokes the stored refresh token by sending a form-encoded DELETE to /tokens with refresh_token
 * and token_type_hint=refresh_token. The request is authorised by an access token the caller
 * supplies, and the reply is mapped to a plain Response.
 */
package com.calrenor.sdk.apis.authentication;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

import java.net.URLEncoder;
import java.util.HashMap;

public class RevokeToken extends Request
{
	/**
	 * Set through setAccessToken before send(). It is the token this request authorises with, in
	 * place of a stored one.
	 */
	private String accessToken;



	public RevokeToken()
	{
	}


	public String getAccessToken()
	{
		return this.accessToken;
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
			url += "/tokens";

			// An unset refresh token is sent as an empty value, giving
			// refresh_token=&token_type_hint=refresh_token.
			String body = java.net.URLEncoder.encode("refresh_token", "UTF-8") + "=" + java.net.URLEncoder.encode(AppSettings2.getDecryptedString("refresh_token", ""), "UTF-8");
			body += "&" + URLEncoder.encode("token_type_hint", "UTF-8") + "=" + URLEncoder.encode("refresh_token", "UTF-8");

			HashMap<String,String> headers = new HashMap<>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			headers.put("Authorization", "Bearer " + this.accessToken);
			headers.put("accept-language", AppSettings2.getString("language", ""));
			HttpRequester.getInstance().setHeaders(headers);
			response = HttpRequester.getInstance().delete(url, body);
			response = parseResponse(response);
		}
		catch (Exception e)
		{
			printExceptionInDebug(e);
		}

		return response;
	}


	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}
}
