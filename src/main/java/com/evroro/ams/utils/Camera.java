package com.evroro.ams.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Takes a photo with the device's camera app into a file under the app's files dir
 * (<filesDir>/<directory>/<name>.<format>); the result goes to the fragment's onActivityResult.
 */
public class Camera {

    // Must match the <provider> authority in AndroidManifest.xml.
    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    private final Fragment fragment;
    private final int requestCode;
    private final String directory;
    private final String name;
    private final String imageFormat;
    private final boolean resetToCorrectOrientation;
    /**
     * Null until takePicture runs, so getCameraBitmapPath returns null before then.
     */
    private String cameraBitmapPath;

    private Camera(Builder builder, Fragment fragment) {
        this.fragment = fragment;
        this.requestCode = builder.requestCode;
        this.directory = builder.directory;
        this.name = builder.name;
        this.imageFormat = builder.imageFormat;
        this.resetToCorrectOrientation = builder.resetToCorrectOrientation;
    }

    /**
     * Creates the output file and starts MediaStore.ACTION_IMAGE_CAPTURE from the fragment, so
     * the fragment gets onActivityResult(requestCode, ...).
     */
    public void takePicture() {
        Context context = fragment.getActivity();
        // Each call makes a new file; the camera app writes into it through the URI below.
        File file = Utils.createImageFile(context, directory, name, "." + imageFormat);
        // Only the latest takePicture's path is kept, so a second call before the result replaces
        // the first path.
        cameraBitmapPath = file.getAbsolutePath();

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // file:// URIs may not leave the app from API 24 on.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app cannot write through the FileProvider URI into this
        // app's private file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Started from the fragment rather than its activity, so the result reaches the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Path of the file the camera wrote. With resetToCorrectOrientation the file is rewritten
     * upright (EXIF rotation applied) in place, so the path stays the same.
     */
    public String getCameraBitmapPath() {
        if (cameraBitmapPath != null && resetToCorrectOrientation) {
            int degree = Utils.getImageRotation(cameraBitmapPath);
            // A rotation of 0 skips decoding entirely, so upright photos are returned as they are.
            if (degree != 0) {
                // Decodes at full size, so rotating needs memory for two full bitmaps at once.
                Bitmap bitmap = BitmapFactory.decodeFile(cameraBitmapPath);
                // decodeFile gives null for a missing or unreadable file. The path is then
                // returned unchanged.
                if (bitmap != null) {
                    Bitmap rotated = Utils.rotateBitmap(bitmap, degree);
                    // Quality 100 keeps the loss from re-encoding low; the file keeps the format
                    // it was created with.
                    Utils.saveBitmap(rotated, cameraBitmapPath, imageFormat, 100);
                    // Skips the second recycle when rotateBitmap handed back the input bitmap
                    // itself.
                    if (rotated != bitmap) {
                        rotated.recycle();
                    }
                    bitmap.recycle();
                }
            }
        }
        return cameraBitmapPath;
    }

    public static class Builder {
        private int requestCode;
        /**
         * Defaults give <filesDir>/pics/<name>.jpg.
         */
        private String directory = "pics";
        private String name = "";
        private String imageFormat = "jpg";
        private boolean resetToCorrectOrientation;

        public Builder() {
        }

        public Builder resetToCorrectOrientation(boolean reset) {
            this.resetToCorrectOrientation = reset;
            return this;
        }

        /**
         * onActivityResult is matched by this code, so keep it distinct from the fragment's other
         * request codes.
         */
        public Builder setTakePhotoRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Give the extension without the dot: takePicture adds it, and saveBitmap receives the
         * same value.
         */
        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        /**
         * The fragment must be attached when takePicture runs, since getActivity supplies the
         * Context.
         */
        public Camera build(Fragment fragment) {
            return new Camera(this, fragment);
        }
    }
}
