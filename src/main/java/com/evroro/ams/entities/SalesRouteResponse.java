/*
 * Reads the "SalesRoute" JSON array into list; getList returns that same list, or null if the key
 * was absent.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SalesRouteResponse {
    @SerializedName("SalesRoute")
    private List<SalesRoute> list;

    public List<SalesRoute> getList() {
        return list;
    }

    public void setList(List<SalesRoute> list) {
        this.list = list;
    }
}
