package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A planogram item (table PlanogramTemplate); Gson element of PlanogramTemplateResponse.
 */
public class PlanogramTemplate {
    /**
     * Gson-only: there is no constructor or setter, so values come only from JSON.
     */
    @SerializedName("Code")
    private String code;
    @SerializedName("Descr")
    private String descr;
    @SerializedName("Status")
    private String status;

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public String getStatus() {
        return status;
    }
}
