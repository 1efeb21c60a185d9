/*
 * Wraps a list of signature verification entries, reusing the nested entry type from
 * VerificationResponse so both replies share one model.
 */
package com.calrenor.sdk.apis.v3.documents.responses;

import com.calrenor.sdk.apis.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerificationListResponse extends Response implements Serializable {

    /**
     * Starts as an empty list, so the getter yields an empty list rather than null until something
     * replaces it.
     */
    private List<VerificationResponse.Verification> verificationList = new ArrayList<>();

    /**
     * @return List<Verification>
     */
    public List<VerificationResponse.Verification> getVerificationList() {
        return verificationList;
    }

    public void setVerificationList(List<VerificationResponse.Verification> verificationList) {
        this.verificationList = verificationList;
    }


}
