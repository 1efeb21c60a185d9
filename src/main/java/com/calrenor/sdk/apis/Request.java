/*
 * Base for the SDK's API calls. Each subclass builds its own URL, headers and body in send(),
 * posts them through the shared HttpRequester, and turns the raw Response into a typed one in
 * parseResponse(). The helpers here supply the common pieces. Two standard header sets differ only
 * in which stored bearer token they read, a Gson-based converter copies the status code and
 * message onto the typed result, and a ready-made timeout response is available.
 */
package com.calrenor.sdk.apis;

import android.content.Context;

import com.google.gson.Gson;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.FeatureFlags;

import java.util.HashMap;

public abstract class Request
{
	protected Context activity;
	protected String  packageID;


	protected Request()
	{
	}


	protected Request(String packageID)
	{
		this.packageID = packageID;
	}

	/**
	 * Reads the user access token through AppSettings2's decrypted getter. An unset token or
	 * language gives empty strings, so the header becomes just "Bearer ".
	 */
	protected HashMap<String, String> assembleHeaders()
	{
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		headers.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("access_token", ""));
		headers.put("accept-language", AppSettings2.getString("language", ""));
		return headers;
	}


	/**
	 * Same header set as assembleHeaders, but authorised with the stored client-credential token
	 * instead of the user token.
	 */
	protected HashMap<String, String> assembleHeadersClientToken()
	{
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		headers.put("Authorization", "Bearer " + AppSettings2.getDecryptedString("client_credential_access_token", ""));
		headers.put("accept-language", AppSettings2.getString("language", ""));
		return headers;
	}


	/**
	 * Falls back to a plain Response when the class can't be instantiated reflectively, so the
	 * status setters below always have a target. A Gson parse failure keeps that empty instance
	 * rather than returning null.
	 */
	protected <T extends Response> Response assembleResponse(Response response, Class<T> responseClass)
	{
		T typedResponse = null;

		try
		{
			typedResponse = responseClass.newInstance();
		}
		catch (IllegalAccessException | InstantiationException e)
		{
			typedResponse = (T) new Response();
		}

		try
		{
			if ((response.getJsonResponse() != null) && !response.getJsonResponse().isEmpty())
			{
				Gson gson = new Gson();
				try
				{
					typedResponse = gson.fromJson(response.getJsonResponse(), responseClass);
				}
				catch (Exception e)
				{
					printExceptionInDebug(e);
				}
			}

			typedResponse.setStatusCode(response.getStatusCode());
			typedResponse.setStatusMessage(response.getStatusMessage());

			// Example: a body without error_description and a status message "Unauthorized" ends
			// with errorDescription "Unauthorized", so callers can read one field for the error
			// text.
			if ((typedResponse.getErrorDescription() == null || typedResponse.getErrorDescription().isEmpty()) && (typedResponse.getStatusMessage() != null && !typedResponse.getStatusMessage().isEmpty()))
				typedResponse.setErrorDescription(typedResponse.getStatusMessage());
		}
		catch (Exception e)
		{
		}
		return (T) typedResponse;
	}


	public abstract Response parseResponse(Response response);


	public String getPackageID()
	{
		return this.packageID;
	}


	/**
	 * Helper method to print stack traces only in debugging
	 */
	protected void printExceptionInDebug(Exception e)
	{
		if (FeatureFlags.featureEnabled && (e != null))
			e.printStackTrace();
	}


	public abstract Response send();


	public void setPackageID(String packageID)
	{
		this.packageID = packageID;
	}


	/**
	 * Builds a response carrying only the 504 request-timeout code; body, headers and messages
	 * stay null.
	 */
	public Response timeOutResponse()
	{
		Response timedOutResponse = new Response();
		timedOutResponse.setStatusCode(Response.STATUS_CODE_REQUEST_TIMEOUT);
		return timedOutResponse;
	}
}
