package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A failed visit with its reason (table OutletUnsuccess, whose column is spelt ResonCode);
 * Gson element of OutletUnsuccessResponse. The reason travels as "ReasonCode", as in the upload.
 */
public class OutletUnsuccess {
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("UserCode")
    private String userCode;
    @SerializedName("CustCode")
    private String custCode;
    @SerializedName("ProjectCode")
    private String projectCode;
    @SerializedName("SessionTime")
    private String sessionTime;
    /**
     * Keyed "ReasonCode" in JSON, not the table's ResonCode spelling; renaming either breaks the
     * round trip.
     */
    @SerializedName("ReasonCode")
    private String reasonCode;
    @SerializedName("Note")
    private String note;

    /**
     * Arguments follow field order. reasonCode and note are both Strings, so swapping them still
     * compiles.
     */
    public OutletUnsuccess(String cpnyCode, String userCode, String custCode, String projectCode, String sessionTime, String reasonCode, String note) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.sessionTime = sessionTime;
        this.reasonCode = reasonCode;
        this.note = note;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getNote() {
        return note;
    }
}
