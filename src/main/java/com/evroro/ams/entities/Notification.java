package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A notice from the server; only its full text is shown.
 */
public class Notification {
    /**
     * Filled only from the server's TotalDescr key; null when the key is absent.
     */
    @SerializedName("TotalDescr")
    private String totalDescr;

    public String getTotalDescr() {
        return totalDescr;
    }
}
