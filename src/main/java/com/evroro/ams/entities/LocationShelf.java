package com.evroro.ams.entities;

/**
 * A display location of the display remark screen, ticked or not, for one display object.
 */
public class LocationShelf {
    private final String code;
    private final String descr;
    /**
     * The only mutable field: the screen ticks and unticks a location on this object in place.
     */
    private boolean select;
    private final String isSync;
    private final String objectCode;

    /**
     * select is the starting tick state. The other values are fixed for the object's life.
     */
    public LocationShelf(String code, String descr, boolean select, String isSync, String objectCode) {
        this.code = code;
        this.descr = descr;
        this.select = select;
        this.isSync = isSync;
        this.objectCode = objectCode;
    }

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getIsSync() {
        return isSync;
    }

    public String getObjectCode() {
        return objectCode;
    }
}
