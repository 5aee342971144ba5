/*
 * Gson reads the JSON array under the "results" key into list, and list stays null when that key
 * is absent.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutletDisPosResponse {
    @SerializedName("results")
    private List<OutletDisPos> list;

    public List<OutletDisPos> getList() {
        return list;
    }

    public void setList(List<OutletDisPos> list) {
        this.list = list;
    }
}
