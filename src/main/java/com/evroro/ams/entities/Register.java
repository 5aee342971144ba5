/*
 * Maps one registration row to and from JSON: Gson pairs "ID", "CustCode", "ProjectCode",
 * "RegistryDate" and "Status" with the lower-case fields. The constructor sets all five fields.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class Register {
    @SerializedName("ID")
    private String id;

    /**
     * The field and its accessors are spelled cuscode, without a t, so getCuscode, not
     * getCustCode, reads the "CustCode" value.
     */
    @SerializedName("CustCode")
    private String cuscode;

    @SerializedName("ProjectCode")
    private String projectcode;

    /**
     * The date is held as an unparsed string; no format check is applied anywhere in this class.
     */
    @SerializedName("RegistryDate")
    private String registrydate;

    @SerializedName("Status")
    private String status;

    public Register(String id, String cuscode, String projectcode, String registrydate, String status) {
        this.id = id;
        this.cuscode = cuscode;
        this.projectcode = projectcode;
        this.registrydate = registrydate;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCuscode() {
        return cuscode;
    }

    public void setCuscode(String cuscode) {
        this.cuscode = cuscode;
    }

    public String getProjectcode() {
        return projectcode;
    }

    public void setProjectcode(String projectcode) {
        this.projectcode = projectcode;
    }

    public String getRegistrydate() {
        return registrydate;
    }

    public void setRegistrydate(String registrydate) {
        this.registrydate = registrydate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
