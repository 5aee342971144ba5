package com.evroro.ams.interfaces;

/**
 * A facing, layer or location value of a display row changed.
 */
public interface CountDisplay {
    /**
     * Carries no value; implementers re-read the rows to recount.
     */
    void onFaceOrLayerSelected();
}
