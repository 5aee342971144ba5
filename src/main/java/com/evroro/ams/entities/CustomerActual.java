/*
 * Pairs two actual figures, buyer and pro-experience, as strings that Gson reads from the keys
 * BuyerActual and ProExperienceActual; LocationTracking carries the same two keys.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class CustomerActual {

    @SerializedName("BuyerActual")
    private String buyerActual;
    @SerializedName("ProExperienceActual")
    private String proExperienceActual;

    /**
     * Both values are required here; there is no no-argument constructor.
     */
    public CustomerActual(String buyerActual, String proExperienceActual) {
        this.buyerActual = buyerActual;
        this.proExperienceActual = proExperienceActual;
    }

    public void setBuyerActual(String buyerActual) {
        this.buyerActual = buyerActual;
    }

    public void setProExperienceActual(String proExperienceActual) {
        this.proExperienceActual = proExperienceActual;
    }

    public String getBuyerActual() {
        return buyerActual;
    }

    public String getProExperienceActual() {
        return proExperienceActual;
    }
}
