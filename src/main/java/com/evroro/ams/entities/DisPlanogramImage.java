package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A planogram photo of a visit (table DisPlanogramImages); Gson element of DisPlanogramImagesResponse.
 */
public class DisPlanogramImage {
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

    public DisPlanogramImage(String cpnyCode, String userCode, String custCode, String projectCode, String sessionTime, String imageName, String status) {
        this.cpnyCode = cpnyCode;
        this.userCode = userCode;
        this.custCode = custCode;
        this.projectCode = projectCode;
        this.sessionTime = sessionTime;
        this.imageName = imageName;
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

    public String getImageName() {
        return imageName;
    }
}
