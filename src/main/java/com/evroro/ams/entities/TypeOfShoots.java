package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of photo to take (table TypeOfShoot); Gson element of TypeShootResponse.
 */
public class TypeOfShoots {
    /**
     * Gson-only: there is no constructor or setter, so values come only from JSON.
     */
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("ProjectCode")
    private String projectCode;
    @SerializedName("Descr")
    private String descr;
    @SerializedName("Type")
    private String type;
    /**
     * OrderNbr is text: compared as Strings, "10" sorts before "9". Parse it to sort numerically.
     */
    @SerializedName("OrderNbr")
    private String orderNbr;
    @SerializedName("Status")
    private String status;
    @SerializedName("ID")
    private String id;

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getDescr() {
        return descr;
    }

    public String getType() {
        return type;
    }

    public String getOrderNbr() {
        return orderNbr;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }
}
