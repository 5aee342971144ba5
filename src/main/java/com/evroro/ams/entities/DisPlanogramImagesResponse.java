/*
 * Wraps the list found under the JSON key "results" for Gson to decode into; it stays null if that
 * key is absent.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisPlanogramImagesResponse {
    @SerializedName("results")
    private List<DisPlanogramImage> list;

    public List<DisPlanogramImage> getList() {
        return list;
    }

    public void setList(List<DisPlanogramImage> list) {
        this.list = list;
    }
}
