/*
 * Wraps the list found under the JSON key "DisplayLocations" for Gson to decode into; it stays
 * null if that key is absent.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisplayLocationsResponse {
    @SerializedName("DisplayLocations")
    private List<DisplayLocations> list;

    public List<DisplayLocations> getList() {
        return list;
    }

    public void setList(List<DisplayLocations> list) {
        this.list = list;
    }
}
