package com.qiniu.pili.droid.shortvideo;

/** Stand-in for Qiniu Pili short video's camera preview hook (the SDK is not served). */
public interface PLCameraPreviewListener {
    boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long timestampNs);
}
