/*
 * Holds one location report: the company, user and customer codes, the report type, session number
 * and time, battery and network readings, latitude, longitude and accuracy, a note, an ID and a
 * status. Gson maps each annotated field to its JSON key. The four target and actual fields are
 * set only through setters, and isSync is a local flag outside the annotated set.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class LocationTracking {
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("UserCode")
    private String userCode;
    @SerializedName("CustCode")
    private String custCode;
    @SerializedName("Type")
    private String type;
    /**
     * sessionNbr and sessionTime are both strings, and no format is checked here.
     */
    @SerializedName("SessionNbr")
    private String sessionNbr;
    @SerializedName("SessionTime")
    private String sessionTime;
    /**
     * Battery and network readings are kept as strings, not numbers, so callers parse them as
     * needed.
     */
    @SerializedName("BatteryPercent")
    private String batteryPercent;
    @SerializedName("NetworkStatus")
    private String networkStatus;
    /**
     * Coordinates and accuracy are doubles; if the JSON lacks a key, Gson leaves the value at 0.0,
     * which cannot be told apart from a real zero.
     */
    @SerializedName("Lat")
    private double lat;
    @SerializedName("Lng")
    private double lng;
    @SerializedName("Accuracy")
    private double acccuracy;
    @SerializedName("Note")
    private String note;
    /**
     * id is a long; a missing ID key leaves it at 0.
     */
    @SerializedName("ID")
    private long id;
    @SerializedName("Status")
    private String Status;


    private boolean isSync;
    /**
     * These four target and actual fields are not constructor parameters; they stay null until
     * their setters run or Gson fills them. The two actual keys match those in CustomerActual.
     */
    @SerializedName("ProExperienceTarget")
    private String proExperienceTarget;
    @SerializedName("ProExperienceActual")
    private String proExperienceActual;
    @SerializedName("BuyerTarget")
    private String buyerTarget;
    @SerializedName("BuyerActual")
    private String buyerActual;

    /**
     * Takes fourteen values in declared order: the three doubles come as lat, lng and then
     * accuracy, and note, id and status close the list. Two adjacent doubles or Strings can be
     * swapped without a compile error.
     */
    public LocationTracking(String cpnyCode, String userCode, String custCode, String type, String sessionNbr, String sessionTime,
                            String batteryPercent, String networkStatus, double lat, double lng, double acccuracy, String note, long id, String status) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.type = type;
        this.sessionNbr = sessionNbr;
        this.sessionTime = sessionTime;
        this.batteryPercent = batteryPercent;
        this.networkStatus = networkStatus;
        this.lat = lat;
        this.lng = lng;
        this.acccuracy = acccuracy;
        this.note = note;
        this.id = id;
        this.Status = status;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSessionNbr() {
        return sessionNbr;
    }

    public void setSessionNbr(String sessionNbr) {
        this.sessionNbr = sessionNbr;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(String batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(String networkStatus) {
        this.networkStatus = networkStatus;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAcccuracy() {
        return acccuracy;
    }

    public void setAcccuracy(double acccuracy) {
        this.acccuracy = acccuracy;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setProExperienceTarget(String proExperienceTarget) {
        this.proExperienceTarget = proExperienceTarget;
    }

    public void setProExperienceActual(String proExperienceActual) {
        this.proExperienceActual = proExperienceActual;
    }

    public void setBuyerTarget(String buyerTarget) {
        this.buyerTarget = buyerTarget;
    }

    public String getBuyerTarget() {
        return buyerTarget;
    }

    public void setBuyerActual(String buyerActual) {
        this.buyerActual = buyerActual;
    }

    public String getBuyerActual() {
        return buyerActual;
    }

    public String getProExperienceTarget() {
        return proExperienceTarget;
    }

    public String getProExperienceActual() {
        return proExperienceActual;
    }

    public String getStatus() {
        return Status;
    }
}
