package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "Configurations" array; list is null if the key is absent.
 */
public class ConfigurationResponse {
    @SerializedName("Configurations")
    private List<Configuration> list;

    public List<Configuration> getList() {
        return list;
    }
}
