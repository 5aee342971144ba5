/*
 * Gson fills list from the JSON array under "RouteDetail", one RouteDetail per element, and list
 * is null when that key is absent.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteDetailResponse {
    @SerializedName("RouteDetail")
    private List<RouteDetail> list;

    public List<RouteDetail> getList() {
        return list;
    }

    public void setList(List<RouteDetail> list) {
        this.list = list;
    }
}
