/*
 * Carries the account's password policy as parsed by Gson: a minimum length plus three flags
 * covering numbers, special characters and upper-case letters.
 */
package com.calrenor.sdk.apis.v3.account.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class GetAccountPasswordPolicyResponse extends Response implements Serializable {
    @SerializedName("minimum_length")
    private int minimumLength;

    /**
     * Read from the key "number" by field name; a missing key leaves false, and a missing
     * minimum_length leaves 0.
     */
    private boolean number;

    @SerializedName("special_character")
    private boolean specialCharacter;

    @SerializedName("upper_case")
    private boolean upperCase;


    public int getMinimumLength() {
        return minimumLength;
    }

    public boolean isNumberIncluded() {
        return number;
    }

    public boolean isSpecialCharacterIncluded() {
        return specialCharacter;
    }

    public boolean isUpperCaseIncluded() {
        return upperCase;
    }

}
