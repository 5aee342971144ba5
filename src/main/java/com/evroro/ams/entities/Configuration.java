/*
 * Carries one configuration record keyed by module and code, with Gson mapping each private field
 * to the JSON key in its @SerializedName. The dates, the integer and the boolean are all held as
 * strings, so callers parse them themselves.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class Configuration {

    /**
     * ID is the only numeric field; when the JSON has no ID key, Gson leaves it at 0.
     */
    @SerializedName("ID")
    private long ID;
    @SerializedName("Module")
    private String module;
    @SerializedName("Code")
    private String code;
    @SerializedName("Descr")
    private String descr;
    /**
     * These are typed value slots: each name gives the kind of value, but the value is stored as a
     * raw string, and a slot absent from the JSON stays null.
     */
    @SerializedName("VarDateTime1")
    private String varDateTime1;
    @SerializedName("VarDateTime2")
    private String varDateTime2;
    @SerializedName("VarInt")
    private String varInt;
    @SerializedName("VarBoolean")
    private String varBoolean;
    @SerializedName("VarText")
    private String varText;

    /**
     * This is the only constructor and takes all nine values in declared order; with no
     * no-argument constructor, Gson by default creates instances without calling it.
     */
    public Configuration(long ID, String module, String code, String descr, String varDateTime1, String varDateTime2,
                         String varInt, String varBoolean, String varText) {
        this.ID = ID;
        this.module = module;
        this.code = code;
        this.descr = descr;
        this.varDateTime1 = varDateTime1;
        this.varDateTime2 = varDateTime2;
        this.varInt = varInt;
        this.varBoolean = varBoolean;
        this.varText = varText;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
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

    public String getVarDateTime1() {
        return varDateTime1;
    }

    public void setVarDateTime1(String varDateTime1) {
        this.varDateTime1 = varDateTime1;
    }

    public String getVarDateTime2() {
        return varDateTime2;
    }

    public void setVarDateTime2(String varDateTime2) {
        this.varDateTime2 = varDateTime2;
    }

    public String getVarInt() {
        return varInt;
    }

    public void setVarInt(String varInt) {
        this.varInt = varInt;
    }

    public String getVarBoolean() {
        return varBoolean;
    }

    public void setVarBoolean(String varBoolean) {
        this.varBoolean = varBoolean;
    }

    public String getVarText() {
        return varText;
    }

    public void setVarText(String varText) {
        this.varText = varText;
    }
}
