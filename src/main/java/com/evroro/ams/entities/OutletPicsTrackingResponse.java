/*
 * Gson fills list from the JSON array under "OPTs", each element becoming one OutletPicsTracking;
 * list is null when the key is missing.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutletPicsTrackingResponse {
    @SerializedName("OPTs")
    private List<OutletPicsTracking> list;

    public List<OutletPicsTracking> getList() {
        return list;
    }

    public void setList(List<OutletPicsTracking> list) {
        this.list = list;
    }
}
