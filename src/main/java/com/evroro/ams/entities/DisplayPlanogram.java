package com.evroro.ams.entities;

/**
 * One planogram item of the check screen, answered yes (isTrue) or no (isFalse), or not yet.
 */
public class DisplayPlanogram {
    private final String code;
    private final String descr;
    private boolean isTrue;
    private boolean isFalse;
    private final String isSync;

    public DisplayPlanogram(String code, String descr, boolean isTrue, boolean isFalse, String isSync) {
        this.code = code;
        this.descr = descr;
        this.isTrue = isTrue;
        this.isFalse = isFalse;
        this.isSync = isSync;
    }

    public String getCode() {
        return code;
    }

    public String getDescr() {
        return descr;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public boolean isFalse() {
        return isFalse;
    }

    public void setFalse(boolean isFalse) {
        this.isFalse = isFalse;
    }

    public String getIsSync() {
        return isSync;
    }
}
