/*
 * Serializable holder for one set of authentication credentials, mapped to and from JSON by Gson
 * through the SerializedName keys.
 */
package com.calrenor.sdk.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthCredentials implements Serializable{

    /**
     * JSON keys use snake case: for example, userIdentifier is read from and written as
     * "user_identifier".
     */
    @SerializedName("mechanism")
    private String mechanism;
    @SerializedName("user_identifier")
    private String userIdentifier;
    /**
     * Kept as plain text in the object and in any serialized form.
     */
    @SerializedName("password")
    private String password;
    @SerializedName("profile_name")
    private String profileName;
    @SerializedName("token")
    private String token;

    /**
     * No-argument constructor for Gson and Java serialization; every field stays null until it is
     * set or deserialized.
     */
    public AuthCredentials() {
        //empty
    }

    public String getMechanism() {
        return mechanism;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getToken() {
        return token;
    }

    public void setMechanism(String mechanism) {
        this.mechanism = mechanism;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
