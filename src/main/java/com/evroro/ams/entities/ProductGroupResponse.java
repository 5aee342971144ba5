package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "ProductGroup" array; list is null if the key is absent.
 */
public class ProductGroupResponse {
    @SerializedName("ProductGroup")
    private List<ProductGroup> list;

    /**
     * Null when the "ProductGroup" key is missing; check before iterating.
     */
    public List<ProductGroup> getList() {
        return list;
    }
}
