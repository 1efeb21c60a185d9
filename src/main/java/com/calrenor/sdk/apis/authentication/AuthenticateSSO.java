/*
 * Completes a single sign-on login. send() builds headers and a JSON body from the provider name
 * and token supplied by the caller, then posts them to /authenticate/sso. parseResponse() turns
 * the reply into an AuthenticationResponse enriched with values taken from the response headers.
 * The optional inputs are an OTP, a terms-agreed flag and a profile name; the last two are set
 * through setters before send().
 */
package com.calrenor.sdk.apis.authentication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class AuthenticateSSO extends Request
{
	public static final String TOKEN_KEY = "token";
	public static final String X_OTP_KEY = "x-otp";

	private final String  provider;
	private final String  token;
	/**
	 * Sent as the x-terms-agreed header only when true; false sends no header at all.
	 */
	private boolean isTermsAgreed;
	private       String  profileName;
	private final String  otp;
	private final String  xAccessToken;


	public AuthenticateSSO(String token, String provider, String otp, String xAccessToken)
	{
		this.token = token;
		this.provider = provider;
		this.otp = otp;
		this.xAccessToken = xAccessToken;
	}


	/**
	 * Returns null when the body is empty or Gson yields null, rather than an object carrying the
	 * status code, so a bodiless reply reaches the caller as null. The x-otp, x-mobile-number and
	 * x-access-token headers are copied onto their own fields only when present.
	 */
	@Override
	public Response parseResponse(Response response)
	{
		AuthenticationResponse authenticationResponse = null;
		if ((response.getJsonResponse() != null) && !response.getJsonResponse().isEmpty())
		{
			Gson gson = new Gson();
			authenticationResponse = gson.fromJson(response.getJsonResponse(), AuthenticationResponse.class);

		}
		if (authenticationResponse == null)
		{
			return null;
		}
		authenticationResponse.setStatusCode(response.getStatusCode());
		authenticationResponse.setStatusMessage(response.getStatusMessage());
		// Relies on the raw response carrying a non-null header map.
		if (response.getResponseHeaders().containsKey("x-otp"))
		{
			authenticationResponse.setOtpAccessToken(response.getResponseHeaders().get("x-otp"));
		}
		if (response.getResponseHeaders().containsKey("x-mobile-number"))
		{
			authenticationResponse.setMobileNumber(response.getResponseHeaders().get("x-mobile-number"));
		}
		authenticationResponse.setResponseHeaders(response.getResponseHeaders());
		if(response.getResponseHeaders().containsKey("x-access-token"))
			authenticationResponse.setXAccessToken(response.getResponseHeaders().get("x-access-token"));
		return authenticationResponse;
	}


	@Override
	public Response send()
	{
		AuthenticationResponse authenticationResponse = null;

		try
		{
			String url = AppSettings2.getString("url", "");
			url += "/authenticate/sso";

			HashMap<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			headers.put("Authorization", "Bearer " + AppSettings2.getString("client_credential_access_token", ""));
			headers.put("accept-language", AppSettings2.getString("language", ""));
			if (this.otp != null)
				headers.put(X_OTP_KEY, this.otp);
			if(isTermsAgreed)
			{
				headers.put("x-terms-agreed", String.valueOf(isTermsAgreed));
			}

			JsonObject ssoAuthentication = new JsonObject();

			ssoAuthentication.addProperty("method", this.provider);

			// OAuth2 / OIDC send an authorization code, or an already issued access token when present
			if (this.provider.equalsIgnoreCase("OAUTH2") || this.provider.equalsIgnoreCase("OIDC"))
			{
				// Example: provider "oidc" with no xAccessToken sends
				// {"method":"oidc","code":token,"token":""}. With an xAccessToken, code is empty
				// and token carries it instead. Other providers send only method and token.
				if(xAccessToken == null)
				{
					ssoAuthentication.addProperty("code", this.token);
					ssoAuthentication.addProperty(TOKEN_KEY, "");
				}
				else
				{
					ssoAuthentication.addProperty("code", "");
					ssoAuthentication.addProperty(TOKEN_KEY, this.xAccessToken);
				}
			}
			else
				ssoAuthentication.addProperty(TOKEN_KEY, this.token);

			// profile_name is left out of the body entirely when unset, rather than sent as null.
			if (this.profileName != null)
			{
				ssoAuthentication.addProperty("profile_name", this.profileName);
			}
			String body = ssoAuthentication.toString();

			HttpRequester.getInstance().setHeaders(headers);
			Response response = HttpRequester.getInstance().post(url, body);
			authenticationResponse = (AuthenticationResponse) parseResponse(response);
		}
		catch (Exception e)
		{
			printExceptionInDebug(e);
		}

		// Null when parsing yields nothing or any step throws.
		return authenticationResponse;
	}


	public void setIsTermsAgreed(boolean terms)
	{
		isTermsAgreed = terms;
	}
	public void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}
}
