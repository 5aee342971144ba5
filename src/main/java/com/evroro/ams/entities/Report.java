/*
 * Holds one report line made of a content label and three period values, today, thisMonth and
 * thisYear, all kept as strings exactly as received.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class Report {
    /**
     * userCode is mapped from "UserCode", but the constructor does not take it, so an object built
     * in code has null here until setUserCode is called.
     */
    @SerializedName("UserCode")
    private String userCode;

    @SerializedName("Content")
    private String content;

    @SerializedName("Today")
    private String today;

    @SerializedName("ThisMonth")
    private String thisMonth;

    @SerializedName("ThisYear")
    private String thisYear;

    /**
     * Arguments go in the order content, today, thisMonth, thisYear; for example ("Visits", "3",
     * "41", "410") yields thisMonth "41".
     */
    public Report(String content, String today, String thisMonth, String thisYear) {
        this.content = content;
        this.today = today;
        this.thisMonth = thisMonth;
        this.thisYear = thisYear;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getThisMonth() {
        return thisMonth;
    }

    public void setThisMonth(String thisMonth) {
        this.thisMonth = thisMonth;
    }

    public String getThisYear() {
        return thisYear;
    }

    public void setThisYear(String thisYear) {
        this.thisYear = thisYear;
    }
}
