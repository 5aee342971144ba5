/*
 * Wraps the array under the JSON key "results" for Gson; if the key is missing, the list remains
 * null.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutletDisImagesResponse {
    @SerializedName("results")
    private List<OutletDisImage> list;

    public List<OutletDisImage> getList() {
        return list;
    }

    public void setList(List<OutletDisImage> list) {
        this.list = list;
    }
}
