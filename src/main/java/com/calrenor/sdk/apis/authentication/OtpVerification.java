/*
 * Checks a one-time password by sending it in the x-otp header of a GET to
 * /authentication/otp/verify, authorised with the stored user access token. The request has no
 * body, and the reply becomes a plain Response carrying the status code and message.
 */
package com.calrenor.sdk.apis.authentication;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class OtpVerification extends Request
{
	private final String otp;



	public OtpVerification(String otp)
	{
		this.otp = otp;
	}


	public String getOtp()
	{
		return this.otp;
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
			url += "/authentication/otp/verify";

			HashMap<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			headers.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", ""));
			headers.put("accept-language", AppSettings2.getString("language", ""));
			// The OTP is sent unchanged here, while LoginAuthentication strips hyphens first.
			headers.put("x-otp", this.otp);
			HttpRequester.getInstance().setHeaders(headers);
			response = HttpRequester.getInstance().get(url);
			response = this.parseResponse(response);
		}
		catch (Exception e)
		{
			printExceptionInDebug(e);
		}

		return response;
	}
}
