package com.evroro.ams.entities;

/**
 * A photo shown in a visit screen's strip. position -1 marks the "take a photo" tile; photos made
 * with the five-argument form get position 0. type is the photo's kind (or, on the display
 * remark screen, its display object). Lists remove images by identity, so equals stays Object's.
 */
public class Image {
    /**
     * Stored by the full constructor and set to "" by the short one; no getter reads it here.
     */
    private final String type;
    private final String code;
    private final String imageName;
    private final String imagePath;
    private final String sessionTime;
    private final String isSync;
    /**
     * Only -1 has a special meaning (the take-a-photo tile); the short constructor always gives 0.
     */
    private final int position;

    /**
     * Full form: pass position -1 here to build the take-a-photo tile.
     */
    public Image(String type, String code, String imageName, String imagePath, String sessionTime, String isSync,
                 int position) {
        this.type = type;
        this.code = code;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.sessionTime = sessionTime;
        this.isSync = isSync;
        this.position = position;
    }

    public Image(String type, String imageName, String imagePath, String sessionTime, String isSync) {
        // The short form has an empty code and position 0, so it is never taken for the tile.
        this(type, "", imageName, imagePath, sessionTime, isSync, 0);
    }

    public String getType() {
        return type;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSessionTime() {
        return sessionTime;
    }

    public String getIsSync() {
        return isSync;
    }

    public int getPosition() {
        return position;
    }
}
