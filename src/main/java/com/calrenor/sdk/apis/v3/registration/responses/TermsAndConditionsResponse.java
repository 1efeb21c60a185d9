/*
 * Carries terms-and-conditions text as a Response subtype. name and description match JSON keys of
 * the same name, while privacyPolicy and termsOfService map to privacy_policy and terms_of_service
 * through SerializedName; getters only read.
 */
package com.calrenor.sdk.apis.v3.registration.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class TermsAndConditionsResponse extends Response implements Serializable {
  private String name;
  private String description;

  @SerializedName("privacy_policy")
  private String privacyPolicy;

  @SerializedName("terms_of_service")
  private String termsOfService;

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getPrivacyPolicy() {
    return privacyPolicy;
  }

  public String getTermsOfService() {
    return termsOfService;
  }
}
