/*
 * Updates general profile fields with a JSON PUT to the profile general path, parsing the reply
 * into a plain Response. Fields are filled through either constructor and the mobile and
 * national-ID setters before send, and any field that is null is left out of the body. The
 * national ID is sent only when setAllowUsersTOAddNID(true) has also been called. Exceptions
 * during send are logged and null is returned.
 */
package com.calrenor.sdk.apis.v3.account;

import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.http.HttpRequester;

public class UpdateProfile extends Request {
    private final String userName;
    private String jobTitle;
    private String company;
    private String userNationalId;
    private String mobile;

    /**
     * Defaults to false, so a national ID set with setUserNID is dropped unless this flag is
     * turned on.
     */
    private boolean isAllowUsersTOAddNID = false;

    /**
     * Only the name is set here. Job title and company have no setters, so with this constructor
     * they are never sent; mobile and national ID can still be added through their setters.
     */
    public UpdateProfile(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserNID() {
        return userNationalId;
    }

    public UpdateProfile(String strName, String strjobTitle, String strCompnyName, String strMobile) {
        this.userName = strName;
        this.jobTitle = strjobTitle;
        this.company = strCompnyName;
        this.mobile = strMobile;

    }

    @Override
    public Response parseResponse(final Response response) {
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response updateProfileResponse = null;
        try {
            String serviceEndpoint = AppSettings2.getString("url", "") + "/v4/settings/profile/general";
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            JsonObject jsonObject = new JsonObject();
            // For example, new UpdateProfile("Kim") followed by setMobile("123") sends
            // {"user_name":"Kim","mobile_number":"123"}.
            if (userName != null) {
                jsonObject.addProperty("user_name", userName);
            }
            if (jobTitle != null) {
                jsonObject.addProperty("job_title", jobTitle);
            }
            if (company != null) {
                jsonObject.addProperty("company_name", company);
            }
            if (mobile != null) {
                jsonObject.addProperty("mobile_number", mobile);
            }
            // Allow user to change national id
            if (isAllowUsersTOAddNID && userNationalId != null) {
                jsonObject.addProperty("user_national_id", userNationalId);
            }

            updateProfileResponse = parseResponse(HttpRequester.getInstance().put(serviceEndpoint, jsonObject.toString()));

        } catch (Exception ex) {
            printExceptionInDebug(ex);
        }
        return updateProfileResponse;

    }

    public void setAllowUsersTOAddNID(boolean allowUsersTOAddNID) {
        isAllowUsersTOAddNID = allowUsersTOAddNID;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserNID(String userNationalId) {
        this.userNationalId = userNationalId;

    }
}
