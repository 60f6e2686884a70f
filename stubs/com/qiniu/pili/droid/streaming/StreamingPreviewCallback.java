package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu Pili streaming's camera preview callback (the SDK is not served). */
public interface StreamingPreviewCallback {
    boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long timestampNs);
}
