/*
 * Holds one media-tracking record as six strings, all supplied by the single constructor and
 * afterwards read or replaced through plain getters and setters. The class carries no
 * @SerializedName annotations, so if Gson serializes it with its default naming, the JSON keys are
 * the lower-camel field names such as "cpnyCode". That differs from the capitalized keys such as
 * "CpnyCode" used by OutletPicsTracking.
 */
package com.evroro.ams.entities;

public class OutletMediaTracking {
    private String cpnyCode;
    private String userCode;
    private String custCode;
    private String projectCode;
    private String sessionTime;
    private String mediaName;

    /**
     * Each field is set from the argument at the same position as the field list; nothing is
     * checked, so a null argument is kept as null.
     */
    public OutletMediaTracking(String cpnyCode, String userCode, String custCode, String projectCode, String sessionTime, String mediaName) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.sessionTime = sessionTime;
        this.mediaName = mediaName;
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

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }
}
