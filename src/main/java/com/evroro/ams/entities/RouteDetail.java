/*
 * Represents one customer entry on a route as twelve strings that Gson maps from capitalized JSON
 * keys. The constructor takes all twelve in declaration order, and the accessors read or replace
 * single fields. Nothing here parses the date, shift or sort values, so ordering visits by
 * visitSort or matching dayOfWeek is left to whatever reads them.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class RouteDetail {
    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("RouteID")
    private String routeID;

    /**
     * The customer code is stored in a field named code, so getCode returns the "CustCode" value
     * even though the JSON key and the accessor name differ.
     */
    @SerializedName("CustCode")
    private String code;

    @SerializedName("Status")
    private String status;

    @SerializedName("Salesman")
    private String salesman;

    @SerializedName("CycleCode")
    private String cycleCode;

    @SerializedName("VisitDate")
    private String visitDate;

    /**
     * Shift1 to Shift3 are three separate strings with no relation enforced between them; each is
     * read and written on its own.
     */
    @SerializedName("Shift1")
    private String shift1;

    @SerializedName("Shift2")
    private String shift2;

    @SerializedName("Shift3")
    private String shift3;

    /**
     * The JSON key is "DayofWeek" with a lower-case o while the field is dayOfWeek, and Gson
     * matches the key string exactly.
     */
    @SerializedName("DayofWeek")
    private String dayOfWeek;

    /**
     * visitSort is a string, so sorting on it compares text: "10" comes before "9" unless the
     * value is parsed to a number first.
     */
    @SerializedName("VisitSort")
    private String visitSort;

    /**
     * Every parameter is a String, so a misplaced argument still compiles; code comes third, after
     * routeID, and visitDate comes seventh.
     */
    public RouteDetail(String cpnyCode, String routeID, String code, String status, String salesman, String cycleCode,
                       String visitDate, String shift1, String shift2, String shift3, String dayOfWeek, String visitSort) {
        this.cpnyCode = cpnyCode;
        this.routeID = routeID;
        this.code = code;
        this.status = status;
        this.salesman = salesman;
        this.cycleCode = cycleCode;
        this.visitDate = visitDate;
        this.shift1 = shift1;
        this.shift2 = shift2;
        this.shift3 = shift3;
        this.dayOfWeek = dayOfWeek;
        this.visitSort = visitSort;
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSalesman() {
        return salesman;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public String getCycleCode() {
        return cycleCode;
    }

    public void setCycleCode(String cycleCode) {
        this.cycleCode = cycleCode;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getShift1() {
        return shift1;
    }

    public void setShift1(String shift1) {
        this.shift1 = shift1;
    }

    public String getShift2() {
        return shift2;
    }

    public void setShift2(String shift2) {
        this.shift2 = shift2;
    }

    public String getShift3() {
        return shift3;
    }

    public void setShift3(String shift3) {
        this.shift3 = shift3;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getVisitSort() {
        return visitSort;
    }

    public void setVisitSort(String visitSort) {
        this.visitSort = visitSort;
    }
}
