package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "UnitConversion" array; list is null if the key is absent.
 */
public class UnitConversionsResponse {
    @SerializedName("UnitConversion")
    private List<UnitConversions> list;

    /**
     * Null when the "UnitConversion" key is missing; check before iterating.
     */
    public List<UnitConversions> getList() {
        return list;
    }
}
