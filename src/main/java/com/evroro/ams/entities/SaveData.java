package com.evroro.ams.entities;

/**
 * State of the visit in progress, kept by SettingsMy as JSON under "save_data". Text fields start
 * as "" and the four counters as "0", so a screen can read them before anything was set.
 */
public class SaveData {
    /**
     * Gson calls the no-arg constructor, so keys missing from the stored JSON keep these defaults.
     * A key stored as null still yields null.
     */
    private String lastActivity = "";
    private String cuscode = "";
    private String name = "";
    private String sessionNbr = "";
    private String sessionTime = "";
    private String cpnyCode = "";
    private String custClassCode = "";
    private String projectCode = "";
    private String projectType = "";
    private String consCode = "";
    private String consName = "";
    private String consPhone = "";
    /**
     * The counters are Strings that callers parse. The "0" default lets Integer.parseInt succeed
     * before any value was set; "" would throw.
     */
    private String buyerTarget = "0";
    private String buyerActual = "0";
    private String proExperienceTarget = "0";
    private String proExperienceActual = "0";

    public SaveData() {
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public String getCuscode() {
        return cuscode;
    }

    public void setCuscode(String cuscode) {
        this.cuscode = cuscode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCustClassCode() {
        return custClassCode;
    }

    public void setCustClassCode(String custClassCode) {
        this.custClassCode = custClassCode;
    }

    /**
     * projectCode and projectType have setters but no getters in this class. Their values leave
     * only through the stored JSON.
     */
    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getConsCode() {
        return consCode;
    }

    public void setConsCode(String consCode) {
        this.consCode = consCode;
    }

    public String getConsName() {
        return consName;
    }

    public void setConsName(String consName) {
        this.consName = consName;
    }

    public String getConsPhone() {
        return consPhone;
    }

    public void setConsPhone(String consPhone) {
        this.consPhone = consPhone;
    }

    public String getBuyerTarget() {
        return buyerTarget;
    }

    public void setBuyerTarget(String buyerTarget) {
        this.buyerTarget = buyerTarget;
    }

    public String getBuyerActual() {
        return buyerActual;
    }

    public void setBuyerActual(String buyerActual) {
        this.buyerActual = buyerActual;
    }

    public String getProExperienceTarget() {
        return proExperienceTarget;
    }

    public void setProExperienceTarget(String proExperienceTarget) {
        this.proExperienceTarget = proExperienceTarget;
    }

    public String getProExperienceActual() {
        return proExperienceActual;
    }

    public void setProExperienceActual(String proExperienceActual) {
        this.proExperienceActual = proExperienceActual;
    }

    /**
     * Prints only lastActivity, cuscode and sessionNbr; names and the phone number are left out.
     */
    @Override
    public String toString() {
        return "SaveData{" + lastActivity + ", " + cuscode + ", " + sessionNbr + "}";
    }
}
