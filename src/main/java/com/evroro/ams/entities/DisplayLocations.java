package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A display location (table DisplayLocation); Gson element of DisplayLocationsResponse.
 */
public class DisplayLocations {
    @SerializedName("Code")
    private String code;
    @SerializedName("Descr")
    private String descr;
    @SerializedName("Status")
    private String status;

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public String getStatus() {
        return status;
    }
}
