/*
 * Gson fills list from the "PlanogramTemplates" array; getList hands back that same list, or null
 * when the response lacked the key.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlanogramTemplateResponse {
    @SerializedName("PlanogramTemplates")
    private List<PlanogramTemplate> list;

    public List<PlanogramTemplate> getList() {
        return list;
    }

    public void setList(List<PlanogramTemplate> list) {
        this.list = list;
    }
}
