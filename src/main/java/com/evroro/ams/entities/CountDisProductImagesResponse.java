/*
 * Wraps the list found under the JSON key "results" for Gson to decode into; the list stays null
 * if that key is absent.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountDisProductImagesResponse {
    @SerializedName("results")
    private List<CountDisProductImage> list;

    public List<CountDisProductImage> getList() {
        return list;
    }

    public void setList(List<CountDisProductImage> list) {
        this.list = list;
    }
}
