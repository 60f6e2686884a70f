package io.agora.rtc.mediaio;

import javax.microedition.khronos.egl.EGLContext;

/** Stand-in for Agora's texture helper (the SDK is not served): hands on the shared EGL context (none here: EGL is native). */
public class SurfaceTextureHelper {
    private final EGLContext eglContext;

    private SurfaceTextureHelper(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    public static SurfaceTextureHelper create(String threadName, EGLContext sharedContext) {
        return new SurfaceTextureHelper(sharedContext);
    }

    public EGLContext getEglContext() {
        return eglContext;
    }
}
