/*
 * Wraps the array under the JSON key "results" for Gson; if the key is missing, the list remains
 * null.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisRewardImagesResponse {
    @SerializedName("results")
    private List<DisRewardImage> list;

    public List<DisRewardImage> getList() {
        return list;
    }

    public void setList(List<DisRewardImage> list) {
        this.list = list;
    }
}
