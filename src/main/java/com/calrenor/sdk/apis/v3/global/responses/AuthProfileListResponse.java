/*
 * Wraps the decoded profile list so it can be returned as a Response, with the status code and
 * message set by GetAuthProfiles.parseProfiles.
 */
package com.calrenor.sdk.apis.v3.global.responses;

import com.calrenor.sdk.apis.Response;

import java.util.List;

public class AuthProfileListResponse extends Response {

    private List<AuthProfilesResponse> listAuthProfiles;


    public AuthProfileListResponse(List<AuthProfilesResponse> authProfilesResponseList) {
        // The list is kept as given, not copied.
        this.listAuthProfiles=authProfilesResponseList;
    }

    public List<AuthProfilesResponse> getListAuthProfiles() {
        return listAuthProfiles;
    }

    public void setListAuthProfiles(List<AuthProfilesResponse> listAuthProfiles) {
        this.listAuthProfiles = listAuthProfiles;
    }
}
