package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A shop. Gson reads it from the customer download (keys = columns of the Customer table); the
 * list screen builds it from a query, with the route ID and name put in addr3 and addr4.
 * Lat and Lng are text holding decimal numbers.
 */
public class Customer {
    @SerializedName("Code")
    private String code;
    @SerializedName("CustName")
    private String custName;
    @SerializedName("Addr1")
    private String addr1;
    @SerializedName("Addr2")
    private String addr2;
    @SerializedName("Addr3")
    private String addr3;
    @SerializedName("Addr4")
    private String addr4;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Fax")
    private String fax;
    @SerializedName("Email")
    private String email;
    @SerializedName("Status")
    private String status;
    @SerializedName("Ward")
    private String wardCode;
    @SerializedName("District")
    private String districtCode;
    @SerializedName("Province")
    private String provinceCode;
    @SerializedName("Lat")
    private String lat;
    @SerializedName("Lng")
    private String lng;
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("Salesman")
    private String salesman;
    @SerializedName("Channel")
    private String channel;
    @SerializedName("ContactName")
    private String contactName;
    @SerializedName("Zone")
    private String zone;
    @SerializedName("ProExperienceTarget")
    private String proExperienceTarget;
    @SerializedName("BuyerTarget")
    private String buyerTarget;
    @SerializedName("IsSync")
    private String isSync;
    @SerializedName("Note")
    private String note;

    public Customer() {
    }

    public Customer(String code, String custName, String addr1, String addr2, String phone, String status,
                    String lat, String lng, String cpnyCode, String zone, String channel, String isSync,
                    String note, String proExperienceTarget, String buyerTarget) {
        this.code = code;
        this.custName = custName;
        this.addr1 = addr1;
        this.addr2 = addr2;
        this.phone = phone;
        this.status = status;
        this.lat = lat;
        this.lng = lng;
        this.cpnyCode = cpnyCode;
        this.zone = zone;
        this.channel = channel;
        this.isSync = isSync;
        this.note = note;
        this.proExperienceTarget = proExperienceTarget;
        this.buyerTarget = buyerTarget;
    }

    public String getCode() {
        return code;
    }

    public String getCustName() {
        return custName;
    }

    public String getAddr1() {
        return addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public String getAddr3() {
        return addr3;
    }

    public void setAddr3(String addr3) {
        this.addr3 = addr3;
    }

    public String getAddr4() {
        return addr4;
    }

    public void setAddr4(String addr4) {
        this.addr4 = addr4;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getWardCode() {
        return wardCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public String getSalesman() {
        return salesman;
    }

    public String getChannel() {
        return channel;
    }

    public String getContactName() {
        return contactName;
    }

    public String getZone() {
        return zone;
    }

    public String getProExperienceTarget() {
        return proExperienceTarget;
    }

    public String getBuyerTarget() {
        return buyerTarget;
    }

    public String getIsSync() {
        return isSync;
    }

    public String getNote() {
        return note;
    }
}
