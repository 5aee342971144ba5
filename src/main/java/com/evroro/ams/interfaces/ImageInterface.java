package com.evroro.ams.interfaces;

import com.evroro.ams.entities.Image;

/**
 * Taps on a photo: select (view, or take a photo on the placeholder) or delete.
 */
public interface ImageInterface {
    /**
     * Also called for the position -1 take-a-photo tile, so check position first.
     */
    void onImageSelected(Image image);
    void onImageDelete(Image image);
}
