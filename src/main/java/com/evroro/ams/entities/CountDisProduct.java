/*
 * Holds one product entry of a session: the company, user, customer, project and product codes,
 * the facing and layer quantities, the session time and a note. Gson maps each field to the JSON
 * key in its @SerializedName.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class CountDisProduct {

    /**
     * These codes, together with sessionTime, also appear in CountDisProductImage under the same
     * JSON keys.
     */
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("UserCode")
    private String userCode;
    @SerializedName("CustCode")
    private String custCode;
    @SerializedName("ProjectCode")
    private String projectCode;
    @SerializedName("ProductCode")
    private String productCode;
    /**
     * The quantities are strings, not numbers, so any arithmetic needs a parse first, and the
     * caller must handle an empty or non-numeric value.
     */
    @SerializedName("QtyFacing")
    private String qtyFacing;
    @SerializedName("QtyLayer")
    private String qtyLayer;
    @SerializedName("SessionTime")
    private String sessionTime;
    @SerializedName("Note")
    private String note;


    /**
     * Takes all nine values by position; since every parameter is a String, swapping two arguments
     * still compiles, so keep the declared order: codes, quantities, session time, note.
     */
    public CountDisProduct(String cpnyCode, String userCode, String custCode, String projectCode, String productCode, String qtyFacing, String qtyLayer, String sessionTime, String note) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.productCode = productCode;
        this.qtyFacing = qtyFacing;
        this.qtyLayer = qtyLayer;
        this.sessionTime = sessionTime;
        this.note = note;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getQtyFacing() {
        return qtyFacing;
    }

    public void setQtyFacing(String qtyFacing) {
        this.qtyFacing = qtyFacing;
    }

    public String getQtyLayer() {
        return qtyLayer;
    }

    public void setQtyLayer(String qtyLayer) {
        this.qtyLayer = qtyLayer;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
