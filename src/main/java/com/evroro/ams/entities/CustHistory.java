package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A past check-in of a shop (table CustHistory); Gson element of CustHistoryResponse.
 */
public class CustHistory {
    @SerializedName("CustCode")
    private String custCode;
    @SerializedName("Time")
    private String time;
    @SerializedName("Result")
    private String result;
    @SerializedName("Reward")
    private String reward;

    public String getCustCode() {
        return custCode;
    }

    public String getTime() {
        return time;
    }

    public String getResult() {
        return result;
    }

    public String getReward() {
        return reward;
    }
}
