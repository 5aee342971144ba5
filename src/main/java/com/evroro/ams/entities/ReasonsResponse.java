package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "Reason" array; list is null if the key is absent.
 */
public class ReasonsResponse {
    @SerializedName("Reason")
    private List<Reason> list;

    /**
     * Null when the "Reason" key is missing; check before iterating.
     */
    public List<Reason> getList() {
        return list;
    }
}
