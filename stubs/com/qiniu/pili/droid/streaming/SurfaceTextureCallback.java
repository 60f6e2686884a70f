package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu Pili streaming's GL surface callback (the SDK is not served). */
public interface SurfaceTextureCallback {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    int onDrawFrame(int texture, int width, int height, float[] transformMatrix);
}
