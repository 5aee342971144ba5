/*
 * Gson decodes the array under the JSON key "DisplayObjects" into this list, which stays null when
 * the key is missing.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisplayObjectsResponse {
    @SerializedName("DisplayObjects")
    private List<DisplayObjects> list;

    public List<DisplayObjects> getList() {
        return list;
    }

    public void setList(List<DisplayObjects> list) {
        this.list = list;
    }
}
