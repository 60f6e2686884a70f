package com.faceunity.beautycontrolview;

import android.content.Context;

/**
 * Stand-in for FaceUnity's beauty renderer with face tracking, as the recorders name it (the SDK
 * is not served; a renderer is not rebuilt): it takes the levels and filter it is given, draws no
 * effect, hands each texture on unchanged, and tells the tracking listener a face is seen (state 1)
 * at the first camera frame it draws after the surface is created.
 */
public class c_2 {
    private final j_2 trackingListener;
    private int trackingState = -1;

    private c_2(j_2 trackingListener) {
        this.trackingListener = trackingListener;
    }

    /** GL surface created. */
    public void b() {
        trackingState = -1;
    }

    /** GL surface gone: the renderer is released. */
    public void a() {
        trackingState = -1;
    }

    /** Draws one camera frame over its texture and returns the texture to show: the input. */
    public int b(byte[] frame, int texture, int width, int height) {
        if (frame != null && trackingState != 1) {
            trackingState = 1;
            if (trackingListener != null) {
                trackingListener.a(trackingState);
            }
        }
        return texture;
    }

    /** Camera facing (Camera id). */
    public void a(int cameraFacing) {
    }

    /** Camera orientation in degrees. */
    public void b(int orientation) {
    }

    public void a(String filterName) {
    }

    /** Levels: a blur, b thin face, c white, d big eye, e..i the other face shapes and red. */
    public void a(float level) {
    }

    public void b(float level) {
    }

    public void c(float level) {
    }

    public void d(float level) {
    }

    public void e(float level) {
    }

    public void f(float level) {
    }

    public void g(float level) {
    }

    public void h(float level) {
    }

    public void i(float level) {
    }

    /** Face tracking listener: state 1 a face is seen, else none. */
    public interface j_2 {
        void a(int state);
    }

    /** Builder. */
    public static class e_2 {
        private j_2 trackingListener;

        public e_2(Context context) {
        }

        /** Camera orientation in degrees. */
        public e_2 a(int orientation) {
            return this;
        }

        public e_2 a(j_2 listener) {
            trackingListener = listener;
            return this;
        }

        public c_2 a() {
            return new c_2(trackingListener);
        }
    }
}
