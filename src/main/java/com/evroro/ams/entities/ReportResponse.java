package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper mapping the "Report" array; list is null if the key is absent.
 */
public class ReportResponse {
    @SerializedName("Report")
    private List<Report> list;

    /**
     * Null when the "Report" key is missing; check before iterating.
     */
    public List<Report> getList() {
        return list;
    }
}
