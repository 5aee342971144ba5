package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A sales channel (table Channel: Code, Descr).
 */
public class Channel {
    @SerializedName("Code")
    private String code;
    @SerializedName("Descr")
    private String descr;

    public Channel() {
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
}
