/*
 * Gson decodes the array under the JSON key "results" into this list, which stays null when the
 * key is missing.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationTrackingResponse {
    @SerializedName("results")
    private List<LocationTracking> list;

    public List<LocationTracking> getList() {
        return list;
    }

    public void setList(List<LocationTracking> list) {
        this.list = list;
    }
}
