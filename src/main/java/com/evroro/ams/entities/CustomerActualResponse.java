/*
 * Gson decodes the array under the JSON key "results" into this list, which stays null when the
 * key is missing.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerActualResponse {
    @SerializedName("results")
    private List<CustomerActual> list;

    public void setList(List<CustomerActual> list) {
        this.list = list;
    }

    public List<CustomerActual> getList(){
        return list;
    }
}
