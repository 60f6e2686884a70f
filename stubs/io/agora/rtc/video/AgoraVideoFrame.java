package io.agora.rtc.video;

import javax.microedition.khronos.egl.EGLContext;

/** Stand-in for Agora's external video frame (the SDK is not served): the fields the app fills. */
public class AgoraVideoFrame {
    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public int textureID;
    public boolean syncMode;
    public EGLContext eglContext11;
    public float[] transform;
}
