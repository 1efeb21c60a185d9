/*
 * Builds and sends a new-account request. The constructor supplies the required email, name and
 * two consent flags; setters supply four optional profile fields; an earlier invitation response
 * supplies the invitation details. send() builds a JSON body, posts it with client-token headers
 * and casts the parsed reply to RegistrationResponse. It returns null on any exception. Setters
 * must be called before send() to take effect.
 */
package com.calrenor.sdk.apis.v3.registration;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;
import com.calrenor.sdk.http.HttpRequester;

import java.util.HashMap;

public class Register extends Request {
	/**
	 * Optional field: it is included in the body only when it is non-null and non-empty at the
	 * time send() runs.
	 */
	private String companyName;
	private String jobTitle;
	private String mobileNumber;
	private String userNID;
	private final String userEmail;
	private final String userName;
	/**
	 * This may be null, in which case the body has no "invitation" key at all.
	 */
	private final InvitationResponse invitationResponse;
	private final boolean isAcceptedServiceAgreement;
	private final boolean isAcceptedMarketingEmails;

	public Register(String userEmail, String userName, boolean isAcceptedServiceAgreement,
			boolean isAcceptedMarketingEmails, InvitationResponse invitationResponse) {

		this.userEmail = userEmail;
		this.userName = userName;
		this.invitationResponse = invitationResponse;
		this.isAcceptedServiceAgreement = isAcceptedServiceAgreement;
		this.isAcceptedMarketingEmails = isAcceptedMarketingEmails;
	}

	@Override
	public Response parseResponse(Response response) {
		return assembleResponse(response, RegistrationResponse.class);
	}

	@Override
	public Response send() {
		RegistrationResponse response = null;
		try {
			String url = AppSettings2.getString("url", "") + "/v4/account/";

			HashMap<String, String> headers = assembleHeadersClientToken();
			HttpRequester.getInstance().setHeaders(headers);

			JsonObject body = new JsonObject();
			body.addProperty("user_email", userEmail);
			body.addProperty("user_name", userName);

			// Empty strings count as unset, so setUserNID("") leaves user_national_id out of the
			// body instead of sending "".
			if (userNID != null && !userNID.isEmpty())
				body.addProperty("user_national_id", userNID);
			if (mobileNumber != null && !mobileNumber.isEmpty())
				body.addProperty("mobile_number", mobileNumber);
			if (jobTitle != null && !jobTitle.isEmpty())
				body.addProperty("job_title", jobTitle);
			if (companyName != null && !companyName.isEmpty())
				body.addProperty("company_name", companyName);

			// Both consent flags are always sent, whether true or false.
			body.addProperty("service_agreements", isAcceptedServiceAgreement);
			body.addProperty("marketing_emails", isAcceptedMarketingEmails);

			// Given an invitation whose three values are all null or empty, this still adds
			// "invitation": {} to the body.
			if (invitationResponse != null) {
				JsonObject invitationObj = new JsonObject();
				if (invitationResponse.getEnterpriseName() != null && !invitationResponse.getEnterpriseName().isEmpty())
					invitationObj.addProperty("enterprise_name", invitationResponse.getEnterpriseName());

				if (invitationResponse.getEnterpriseRole() != null && !invitationResponse.getEnterpriseRole().isEmpty())
					invitationObj.addProperty("enterprise_role", invitationResponse.getEnterpriseRole());

				if (invitationResponse.getInvitedBy() != null && !invitationResponse.getInvitedBy().isEmpty())
					invitationObj.addProperty("invited_by", invitationResponse.getInvitedBy());

				body.add("invitation", invitationObj);
			}

			Response result = HttpRequester.getInstance().post(url, body.toString());
			// If parseResponse returns something other than a RegistrationResponse, the cast
			// throws, the catch below handles it, and null is returned.
			response = (RegistrationResponse) parseResponse(result);
		} catch (Exception e) {
			printExceptionInDebug(e);
		}

		return response;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setUserNID(String userNID) {
		this.userNID = userNID;
	}
}
