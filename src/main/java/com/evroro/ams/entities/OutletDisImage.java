package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A display photo of a visit, per display object (table OutletDisImages); Gson element of
 * OutletDisImagesResponse.
 */
public class OutletDisImage {
    /**
     * Every field is a String, so codes and times keep the exact text the server sent.
     */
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
    @SerializedName("ImageName")
    private String imageName;
    @SerializedName("Status")
    private String status;
    @SerializedName("DisplayObjectID")
    private String displayObjectID;

    /**
     * Built locally for upload, while Gson fills the same fields by key when reading. The
     * annotated names must therefore match the server's JSON on both paths.
     */
    public OutletDisImage(String cpnyCode, String userCode, String custCode, String projectCode, String sessionTime, String imageName, String status, String displayObjectID) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.sessionTime = sessionTime;
        this.imageName = imageName;
        this.status = status;
        this.displayObjectID = displayObjectID;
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

    public String getImageName() {
        return imageName;
    }

    public String getStatus() {
        return status;
    }

    public String getDisplayObjectID() {
        return displayObjectID;
    }
}
