/*
 * Carries one photo-tracking record between JSON and Java: Gson pairs each capitalized key such as
 * "CustCode" or "TypeOfShootID" with the matching field. The constructor fills most fields, and
 * the rest are set only by setters or by Gson. Getters and setters each read or replace a single
 * field, so no field depends on another and calls may come in any order.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class OutletPicsTracking {
    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("UserCode")
    private String userCode;

    @SerializedName("CustCode")
    private String custCode;

    @SerializedName("ProjectCode")
    private String projectCode;

    @SerializedName("ProjectType")
    private String projectType;

    @SerializedName("VisitDate")
    private String visitDate;

    @SerializedName("TypeOfShootID")
    private String typeOfShootID;

    /**
     * Unlike its neighbours, this field name starts with a capital letter; its accessors are still
     * getImageName and setImageName, and the JSON key is "ImageName".
     */
    @SerializedName("ImageName")
    private String ImageName;

    @SerializedName("SessionTime")
    private String sessionTime;

    @SerializedName("Note")
    private String note;

    @SerializedName("Unsuccess")
    private String unSuccess;

    @SerializedName("IsClose")
    private String isClose;

    @SerializedName("ReasonCode")
    private String reasonCode;

    private String id;

    /**
     * Parameter order differs from field order: projectCode comes second, before userCode and
     * custCode. Positional calls must follow this signature, for example ("C1", "P1", "U1", ...)
     * stores "P1" as projectCode and "U1" as userCode.
     */
    public OutletPicsTracking(String cpnyCode, String projectCode, String userCode, String custCode, String visitDate, String typeOfShootID, String imageName, String sessionTime, String note, String isClose, String reasonCode) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.visitDate = visitDate;
        this.typeOfShootID = typeOfShootID;
        ImageName = imageName;
        this.sessionTime = sessionTime;
        this.note = note;
        id = id;
        this.isClose = isClose;
        this.reasonCode = reasonCode;
    }

    public String getIsClose() {
        return isClose;
    }

    public void setIsClose(String isClose) {
        this.isClose = isClose;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    /**
     * Returns null unless setUnSuccess was called or Gson read an "Unsuccess" key, since the
     * constructor never sets this field.
     */
    public String getUnSuccess() {
        return unSuccess;
    }

    public void setUnSuccess(String unSuccess) {
        this.unSuccess = unSuccess;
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

    /**
     * Like unSuccess, projectType is not a constructor argument, so it is null on objects built in
     * code until setProjectType runs or a "ProjectType" key is read.
     */
    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getTypeOfShootID() {
        return typeOfShootID;
    }

    public void setTypeOfShootID(String typeOfShootID) {
        this.typeOfShootID = typeOfShootID;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
