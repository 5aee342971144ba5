/*
 * Wraps the array under the JSON key "CustHistory" for Gson; if the key is missing, the list
 * remains null.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustHistoryResponse {
    @SerializedName("CustHistory")
    private List<CustHistory> list;

    public List<CustHistory> getList() {
        return list;
    }

    public void setList(List<CustHistory> list) {
        this.list = list;
    }
}
