package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A reason (table Reason: Code, Descr, Type, Status); the reason spinner shows its description.
 */
public class Reason {
    @SerializedName("Code")
    private String code;
    @SerializedName("Descr")
    private String descr;
    @SerializedName("Type")
    private String type;
    @SerializedName("Status")
    private String status;

    /**
     * Lets Gson or the setters build one. Status has no setter, so it is filled only from JSON.
     */
    public Reason() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The reason spinner shows this text, so changing it changes what users see.
     */
    @Override
    public String toString() {
        return descr;
    }
}
