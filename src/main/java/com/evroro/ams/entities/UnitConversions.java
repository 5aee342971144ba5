package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A unit conversion of a product (table UnitConversion); Gson element of UnitConversionsResponse.
 */
public class UnitConversions {
    @SerializedName("ProductCode")
    private String productCode;
    @SerializedName("FromUnit")
    private String fromUnit;
    @SerializedName("ToUnit")
    private String toUnit;
    /**
     * MultDiv and CnvtFact stay raw text; callers parse them before converting from FromUnit to
     * ToUnit.
     */
    @SerializedName("MultDiv")
    private String multDiv;
    @SerializedName("CnvtFact")
    private String cnvtFact;

    public String getProductCode() {
        return productCode;
    }

    public String getFromUnit() {
        return fromUnit;
    }

    public String getToUnit() {
        return toUnit;
    }

    public String getMultDiv() {
        return multDiv;
    }

    public String getCnvtFact() {
        return cnvtFact;
    }
}
