package com.qiniu.pili.droid.shortvideo;

/** Stand-in for Qiniu Pili short video's GL filter hook (the SDK is not served). */
public interface PLVideoFilterListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroy();

    int onDrawFrame(int texture, int width, int height, long timestampNs, float[] transformMatrix);
}
