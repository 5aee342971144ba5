package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A display object (table DisplayObject); Gson element of DisplayObjectsResponse.
 */
public class DisplayObjects {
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
