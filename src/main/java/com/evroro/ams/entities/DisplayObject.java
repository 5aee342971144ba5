package com.evroro.ams.entities;

/**
 * A display object offered by the display remark spinner, which shows its description.
 */
public class DisplayObject {
    private final String code;
    private final String descr;
    private final String status;

    public DisplayObject(String code, String descr, String status) {
        this.code = code;
        this.descr = descr;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return descr;
    }
}
