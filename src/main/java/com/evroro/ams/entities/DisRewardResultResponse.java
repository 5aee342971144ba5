/*
 * Gson decodes the array under the JSON key "results" into this list, which stays null when the
 * key is missing.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DisRewardResultResponse {

    @SerializedName("results")
    private List<DisRewardResult> list;

    public List<DisRewardResult> getList() {
        return list;
    }

    public void setList(List<DisRewardResult> list) {
        this.list = list;
    }
}
