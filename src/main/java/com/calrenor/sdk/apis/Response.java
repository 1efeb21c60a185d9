/*
 * Holds both the raw HTTP result and the fields Gson maps from a JSON body. The same type first
 * carries status, body and headers from HttpRequester, and then, as a subclass instance, carries
 * the parsed values. It implements Serializable, so instances can be written through Java
 * serialization.
 */
package com.calrenor.sdk.apis;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Response implements Serializable
{
	/**
	 * Login-specific timeout code, set by LoginAuthentication when the network exchange throws an
	 * IOException. It is kept apart from the general 504 timeout.
	 */
	public static final int         STATUS_CODE_LOGIN_REQUEST_TIMEOUT = 505;
	public static final int         STATUS_CODE_REQUEST_TIMEOUT       = 504;
	protected           String      error;

	/**
	 * Maps the JSON key error_description. Request.assembleResponse fills it from the status
	 * message when the body leaves it empty.
	 */
	@SerializedName("error_description")
	protected           String      errorDescription;

	protected String Message;

	/**
	 * Raw response body text, read back through getJsonResponse.
	 */
	protected String                response;
	protected HashMap<String,String> responseHeaders;
	protected int                   statusCode;
	protected String                statusMessage;


	public String getError()
	{
		return this.error;
	}


	public String getErrorDescription()
	{
		return this.errorDescription;
	}


	public String getJsonResponse()
	{
		return this.response;
	}


	public String getMessage()
	{
		return this.Message;
	}


	public HashMap<String, String> getResponseHeaders()
	{
		return this.responseHeaders;
	}


	public int getStatusCode()
	{
		return this.statusCode;
	}


	public String getStatusMessage()
	{
		return this.statusMessage;
	}


	public void setError(String error)
	{
		this.error = error;
	}


	public void setErrorDescription(String errorDescription)
	{
		this.errorDescription = errorDescription;
	}


	public void setMessage(String message)
	{
		this.Message = message;
	}


	public void setResponse(String response)
	{
		this.response = response;
	}


	public void setResponseHeaders(HashMap<String, String> responseHeaders)
	{
		this.responseHeaders = responseHeaders;
	}


	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}


	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}
}
