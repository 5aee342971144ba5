/*
 * Wraps the JSON array under "results" as a list of OutletUnsuccess; getList returns the stored
 * reference, or null if no array arrived.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutletUnsuccessResponse {
    @SerializedName("results")
    private List<OutletUnsuccess> list;

    public List<OutletUnsuccess> getList() {
        return list;
    }

    public void setList(List<OutletUnsuccess> list) {
        this.list = list;
    }
}
