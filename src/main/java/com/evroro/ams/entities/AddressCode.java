/*
 * Holds one coded address entry: a code, its description and the codes of the levels above it,
 * mapped to JSON keys through Gson's @SerializedName. The fields are public, so callers may read
 * them directly or through the accessors.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class AddressCode {
    @SerializedName("Code")
    public String Code;
    @SerializedName("Descr")
    public String Descr;
    @SerializedName("NationCode")
    public String nationCode;
    @SerializedName("ProvinceCode")
    public String provinceCode;
    @SerializedName("DistrictCode")
    public String districtCode;

    /**
     * Leaves every field null; Gson can fill an instance made this way.
     */
    public AddressCode(){}

    /**
     * Sets only the code, description and nation code, leaving provinceCode and districtCode null;
     * the four-argument overload likewise leaves districtCode null.
     */
    public AddressCode(String Code, String Descr, String nationCode){
        this.Code = Code;
        this.Descr = Descr;
        this.nationCode = nationCode;
    }

    public AddressCode(String Code, String Descr, String nationCode, String provinceCode, String districtCode){
        this.Code = Code;
        this.Descr = Descr;
        this.nationCode = nationCode;
        this.provinceCode = provinceCode;
        this.districtCode = districtCode;
    }

    public AddressCode(String Code, String Descr, String nationCode, String provinceCode){
        this.Code = Code;
        this.Descr = Descr;
        this.nationCode = nationCode;
        this.provinceCode = provinceCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getNationCode() {
        return nationCode;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }

    @Override
    public String toString() {
        return this.Descr;
    }
}
