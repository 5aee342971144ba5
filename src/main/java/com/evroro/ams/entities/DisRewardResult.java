package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A rewarded product quantity of a visit (table DisRewardResult); Gson element of DisRewardResultResponse.
 */
public class DisRewardResult {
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
    @SerializedName("ProductCode")
    private String productCode;
    @SerializedName("Qty")
    private String qty;
    @SerializedName("Note")
    private String note;
    @SerializedName("Status")
    private String status;

    public DisRewardResult(String cpnyCode, String userCode, String custCode, String projectCode, String productCode, String qty, String sessionTime, String note, String status) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.productCode = productCode;
        this.qty = qty;
        this.sessionTime = sessionTime;
        this.note = note;
        this.status = status;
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

    public String getProductCode() {
        return productCode;
    }

    public String getQty() {
        return qty;
    }

    public String getNote() {
        return note;
    }

    public String getStatus() {
        return status;
    }
}
