package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A product group (table ProductGroup); Gson element of ProductGroupResponse.
 */
public class ProductGroup {
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("Code")
    private String code;
    @SerializedName("Descr")
    private String descr;
    /**
     * Holds another group's Code, so groups can nest; it is kept as raw text.
     */
    @SerializedName("ParentCode")
    private String parentCode;
    @SerializedName("Image")
    private String image;
    /**
     * OrderNbr is text: compared as Strings, "10" sorts before "9".
     */
    @SerializedName("OrderNbr")
    private String orderNbr;

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getImage() {
        return image;
    }

    public String getOrderNbr() {
        return orderNbr;
    }
}
