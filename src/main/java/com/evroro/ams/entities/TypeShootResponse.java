package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "TypeOfShoot" array; list is null if the key is absent.
 */
public class TypeShootResponse {
    @SerializedName("TypeOfShoot")
    private List<TypeOfShoots> list;

    /**
     * Null when the "TypeOfShoot" key is missing; check before iterating.
     */
    public List<TypeOfShoots> getList() {
        return list;
    }
}
