/*
 * Gson decodes the array under the JSON key "results" into this list, which stays null when the
 * key is missing.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountDisProductResponse {
    @SerializedName("results")
    private List<CountDisProduct> list;

    public List<CountDisProduct> getList() {
        return list;
    }

    public void setList(List<CountDisProduct> list) {
        this.list = list;
    }
}
