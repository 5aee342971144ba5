package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "Customer" array; list is null if the key is absent.
 */
public class CustomerResponse {
    @SerializedName("Customer")
    private List<Customer> list;

    public List<Customer> getList() {
        return list;
    }
}
