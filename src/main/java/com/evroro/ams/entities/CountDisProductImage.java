/*
 * Holds the name of one image tied to a session, identified by company, user, customer and project
 * codes plus the session time, with Gson mapping each field to its JSON key.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class CountDisProductImage {
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("UserCode")
    private String userCode;
    @SerializedName("CustCode")
    private String custCode;
    @SerializedName("ProjectCode")
    private String projectCode;
    /**
     * sessionTime is kept as a string in whatever format the caller supplies; nothing here parses
     * or checks it.
     */
    @SerializedName("SessionTime")
    private String sessionTime;
    /**
     * Only the image's name is stored, not its data.
     */
    @SerializedName("ImageName")
    private String imageName;

    /**
     * All six arguments are Strings in declared order, so a swapped pair compiles silently; there
     * is no no-argument constructor.
     */
    public CountDisProductImage(String cpnyCode, String userCode, String custCode, String projectCode, String sessionTime, String imageName) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.sessionTime = sessionTime;
        this.imageName = imageName;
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

    public String getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
