package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "Registration" array; list is null if the key is absent.
 */
public class RegistrationResponse {
    @SerializedName("Registration")
    private List<Register> list;

    /**
     * Null when the "Registration" key is missing; check before iterating.
     */
    public List<Register> getList() {
        return list;
    }
}
