/*
 * Represents a product in two roles: a Gson-mapped record whose capitalized keys such as "Code",
 * "Barcode" and "SOPrice" come from JSON, and a working object whose unannotated fields are filled
 * through the overloaded constructors or setters. Those unannotated fields include stock, brand,
 * priceVAT and qtyGift, among others. Each constructor sets only its own subset of fields, so the
 * rest keep Java defaults: null for strings, 0 for cnvtFact, qtyGift and stkQtyMin, and 0.0 for
 * the prices held as double. Accessors only read or replace one field; no method derives a value
 * from another.
 */
package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

public class Product {
    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("Code")
    private String code;

    @SerializedName("Name")
    private String name;

    @SerializedName("Image")
    private String image;

    @SerializedName("SmallImage")
    private String smallImage;

    @SerializedName("Media")
    private String media;

    @SerializedName("Name1")
    private String name1;

    @SerializedName("BriefDescr")
    private String briefDescr;

    @SerializedName("TotalDescr")
    private String totalDescr;

    @SerializedName("Type")
    private String type;

    /**
     * The JSON key is "Barcode" while the field and its accessors spell it barCode, and Gson
     * matches the annotation string exactly, so that string must keep its spelling.
     */
    @SerializedName("Barcode")
    private String barCode;

    @SerializedName("Serial")
    private String serial;

    /**
     * shipPrice, promotionPrice and unitPrice are strings while poPrice and soPrice below are
     * doubles, so these three must be parsed before any arithmetic.
     */
    @SerializedName("ShipPrice")
    private String shipPrice;

    /**
     * Because these are doubles, Gson needs a numeric value or a numeric string under "POPrice"
     * and "SOPrice"; other text makes the read fail, and a missing key leaves 0.0.
     */
    @SerializedName("POPrice")
    private double poPrice;

    @SerializedName("SOPrice")
    private double soPrice;

    @SerializedName("PromotionPrice")
    private String promotionPrice;

    @SerializedName("UnitPrice")
    private String unitPrice;

    @SerializedName("Discount")
    private String discount;

    /**
     * StkQtyMin is an int, so a fractional JSON value such as 2.5 makes Gson's read fail rather
     * than round.
     */
    @SerializedName("StkQtyMin")
    private int stkQtyMin;

    @SerializedName("ProductGroup")
    private String productGroup;

    @SerializedName("DfltSOUnit")
    private String dfltSOUnit;

    @SerializedName("DfltPOUnit")
    private String dfltPOUnit;

    @SerializedName("DfltStkUnit")
    private String dfltStkUnit;

    @SerializedName("DfltSiteCode")
    private String dfltSiteCode;

    @SerializedName("DfltWhseLoc")
    private String dfltWhseLoc;

    @SerializedName("IsNew")
    private String isNew;

    @SerializedName("Sets")
    private String sets;

    @SerializedName("Status")
    private String status;

    @SerializedName("RelatedType")
    private String relatedType;

    @SerializedName("TaxCateCode")
    private String taxCateCode;

    @SerializedName("WarrantyInfo")
    private String warrantyInfo;

    @SerializedName("BottleCode")
    private String bottleCode;

    @SerializedName("PalletCode")
    private String palletCode;

    @SerializedName("SupplierCode")
    private String supplierCode;

    private String salePriceCode;
    private String lineRef;
    private int qtyGift;
    private String discID;
    private String discSeqId;
    private String custCode;
    /**
     * totalQty is a string even though qtyGift above is an int, so totals built from it need
     * parsing first.
     */
    private String totalQty;

    /**
     * Only the seven- and ten-argument constructors or setCnvtFact set this field; otherwise it
     * stays 0, so a quantity multiplied by it comes out 0.
     */
    private int cnvtFact;

    private String stock;
    private String suggest;
    private String brand;
    private String facing;
    private String layer;
    private String isSync;

    /**
     * vat is a string while priceVAT and wholePriceVAT are doubles, and only the ten-argument
     * constructor sets all three together.
     */
    private String vat;
    private double priceVAT;
    private double wholePriceVAT;

    /**
     * Lets Gson and setter-based code create a product with every field at its default.
     */
    public Product() {
    }

    /**
     * Keeps only code and name, so new Product("P01", "Tea") leaves every price at 0.0 and every
     * other string null.
     */
    public Product(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * The four strings are positional: ("P01", "Tea", "12", "5") stores "12" as stock and "5" as
     * suggest.
     */
    public Product(String code, String name, String stock, String suggest) {
        this.code = code;
        this.name = name;
        this.stock = stock;
        this.suggest = suggest;
    }

    /**
     * Sets code and name plus four strings, brand, facing, layer and isSync; cpnyCode and all
     * prices stay unset.
     */
    public Product(String code, String name, String brand, String facing, String layer, String isSync) {
        this.code = code;
        this.name = name;
        this.brand = brand;
        this.facing = facing;
        this.layer = layer;
        this.isSync = isSync;
    }

    /**
     * unitPrice arrives as a string and cnvtFact as an int, so ("P01", "Tea", "10000", "B", "24",
     * 12, "0") gives unitPrice "10000", totalQty "24" and cnvtFact 12.
     */
    public Product(String code, String name, String unitPrice, String brand, String totalQty, int cnvtFact, String isSync) {
        this.code = code;
        this.name = name;
        this.unitPrice = unitPrice;
        this.brand = brand;
        this.totalQty = totalQty;
        this.cnvtFact = cnvtFact;
        this.isSync = isSync;
    }

    /**
     * With cpnyCode first, ("C1", "P01", "K9") stores "P01" as code rather than as name, unlike
     * the two-argument form where the second argument becomes name.
     */
    public Product(String cpnyCode, String code, String custCode) {
        this.cpnyCode = cpnyCode;
        this.code = code;
        this.custCode = custCode;
    }

    /**
     * Arguments follow the signature, not the order of the assignments inside, and the two doubles
     * sit side by side, so swapping priceVAT and wholePriceVAT compiles silently and stores the
     * prices reversed.
     */
    public Product(String cpnyCode, String code, String name, String type, String bottleCode, String dfltStkUnit, double priceVAT, double wholePriceVAT, int cnvtFact, String vat) {
        this.cpnyCode = cpnyCode;
        this.code = code;
        this.name = name;
        this.priceVAT = priceVAT;
        this.wholePriceVAT = wholePriceVAT;
        this.dfltStkUnit = dfltStkUnit;
        this.type = type;
        this.bottleCode = bottleCode;
        this.cnvtFact = cnvtFact;
        this.vat = vat;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getFacing() {
        return facing;
    }

    public void setFacing(String facing) {
        this.facing = facing;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public int getQtyGift() {
        return qtyGift;
    }

    public void setQtyGift(int qtyGift) {
        this.qtyGift = qtyGift;
    }

    public String getLineRef() {
        return lineRef;
    }

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public String getDiscSeqId() {
        return discSeqId;
    }

    public void setDiscSeqId(String discSeqId) {
        this.discSeqId = discSeqId;
    }

    public String getSalePriceCode() {
        return salePriceCode;
    }

    public void setSalePriceCode(String salePriceCode) {
        this.salePriceCode = salePriceCode;
    }

    /**
     * Returns 0.0 when no "POPrice" key was read and setPoPrice was never called, so a zero here
     * cannot tell a zero price from a missing one.
     */
    public double getPoPrice() {
        return poPrice;
    }

    public void setPoPrice(double poPrice) {
        this.poPrice = poPrice;
    }

    public double getPriceVAT() {
        return priceVAT;
    }

    public void setPriceVAT(double priceVAT) {
        this.priceVAT = priceVAT;
    }

    public double getWholePriceVAT() {
        return wholePriceVAT;
    }

    public void setWholePriceVAT(double wholePriceVAT) {
        this.wholePriceVAT = wholePriceVAT;
    }

    public double getSoPrice() {
        return soPrice;
    }

    public void setSoPrice(double soPrice) {
        this.soPrice = soPrice;
    }

    public String getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public int getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(int cnvtFact) {
        this.cnvtFact = cnvtFact;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getBriefDescr() {
        return briefDescr;
    }

    public void setBriefDescr(String briefDescr) {
        this.briefDescr = briefDescr;
    }

    public String getTotalDescr() {
        return totalDescr;
    }

    public void setTotalDescr(String totalDescr) {
        this.totalDescr = totalDescr;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getShipPrice() {
        return shipPrice;
    }

    public void setShipPrice(String shipPrice) {
        this.shipPrice = shipPrice;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * Returns 0 when no "StkQtyMin" key was read and the setter was never called; no constructor
     * sets it.
     */
    public int getStkQtyMin() {
        return stkQtyMin;
    }

    public void setStkQtyMin(int stkQtyMin) {
        this.stkQtyMin = stkQtyMin;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getDfltSOUnit() {
        return dfltSOUnit;
    }

    public void setDfltSOUnit(String dfltSOUnit) {
        this.dfltSOUnit = dfltSOUnit;
    }

    public String getDfltPOUnit() {
        return dfltPOUnit;
    }

    public void setDfltPOUnit(String dfltPOUnit) {
        this.dfltPOUnit = dfltPOUnit;
    }

    public String getDfltStkUnit() {
        return dfltStkUnit;
    }

    public void setDfltStkUnit(String dfltStkUnit) {
        this.dfltStkUnit = dfltStkUnit;
    }

    public String getDfltSiteCode() {
        return dfltSiteCode;
    }

    public void setDfltSiteCode(String dfltSiteCode) {
        this.dfltSiteCode = dfltSiteCode;
    }

    public String getDfltWhseLoc() {
        return dfltWhseLoc;
    }

    public void setDfltWhseLoc(String dfltWhseLoc) {
        this.dfltWhseLoc = dfltWhseLoc;
    }

    /**
     * isNew, like sets and status below, is a string this class never interprets, so any test of
     * its value is done by the code that reads it.
     */
    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getSets() {
        return sets;
    }

    public void setSets(String sets) {
        this.sets = sets;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRelatedType() {
        return relatedType;
    }

    public void setRelatedType(String relatedType) {
        this.relatedType = relatedType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTaxCateCode() {
        return taxCateCode;
    }

    public void setTaxCateCode(String taxCateCode) {
        this.taxCateCode = taxCateCode;
    }

    public String getWarrantyInfo() {
        return warrantyInfo;
    }

    public void setWarrantyInfo(String warrantyInfo) {
        this.warrantyInfo = warrantyInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBottleCode() {
        return bottleCode;
    }

    public void setBottleCode(String bottleCode) {
        this.bottleCode = bottleCode;
    }

    /**
     * PalletCode and SupplierCode, like BottleCode, are kept as raw strings; the class never
     * resolves them to other objects.
     */
    public String getPalletCode() {
        return palletCode;
    }

    public void setPalletCode(String palletCode) {
        this.palletCode = palletCode;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }
}
