/*
 * Holds one display position entry for a session: the company, user, customer and project codes,
 * the display object and display position IDs, the session time, a note and a status. All are
 * strings that Gson maps to the keys in their @SerializedName.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class OutletDisPos {

    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("UserCode")
    private String userCode;
    @SerializedName("CustCode")
    private String custCode;
    @SerializedName("ProjectCode")
    private String projectCode;
    /**
     * Both IDs are strings; nothing here checks that the position belongs to the object or that
     * either ID is non-empty.
     */
    @SerializedName("DisplayObjectID")
    private String displayObjectID;
    @SerializedName("DisplayPositionID")
    private String displayPositionID;
    /**
     * sessionTime is stored as given, with no parsing or format check.
     */
    @SerializedName("SessionTime")
    private String sessionTime;
    @SerializedName("Note")
    private String note;
    /**
     * status is free text; the class enforces no allowed values and leaves it null when the JSON
     * has no Status key.
     */
    @SerializedName("Status")
    private String status;

    /**
     * Takes nine String arguments in declared order, with the object ID before the position ID and
     * status last; since all share one type, swapping any two still compiles.
     */
    public OutletDisPos(String cpnyCode, String userCode, String custCode, String projectCode, String displayObjectID, String displayPositionID, String sessionTime, String note, String status) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.displayObjectID = displayObjectID;
        this.displayPositionID = displayPositionID;
        this.sessionTime = sessionTime;
        this.note = note;
        this.status = status;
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

    public String getDisplayObjectID() {
        return displayObjectID;
    }

    public void setDisplayObjectID(String displayObjectID) {
        this.displayObjectID = displayObjectID;
    }

    public String getDisplayPositionID() {
        return displayPositionID;
    }

    public void setDisplayPositionID(String displayPositionID) {
        this.displayPositionID = displayPositionID;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
