/*
 * Carries a registration result as a Response subtype. The user_email, user_name and service_plan
 * JSON keys fill three fields through SerializedName, and plain getters read them back; there are
 * no setters.
 */
package com.calrenor.sdk.apis.v3.registration.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class RegistrationResponse extends Response implements Serializable {
    @SerializedName("user_email")
    private String userEmail;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("service_plan")
    private String servicePlan;

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public String getServicePlan() {
        return servicePlan;
    }
}
