package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

/** Stand-in for Qiniu Pili short video's decoded frame (the SDK is not served): a bitmap and its rotation. */
public class PLVideoFrame {
    private final Bitmap bitmap;
    private final int rotation;

    PLVideoFrame(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap toBitmap() {
        return bitmap;
    }
}
