/*
 * Holds the location reply: country is read from the key country and the time zone from time_zone,
 * exposed through getters only.
 */
package com.calrenor.sdk.apis.v3.global.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

import java.io.Serializable;

public class GeoIPResponse extends Response implements Serializable {

    private String country;
    @SerializedName("time_zone")
    private String timeZone;

    public String getCountry() {
        return country;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
