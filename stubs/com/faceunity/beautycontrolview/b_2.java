package com.faceunity.beautycontrolview;

import android.content.Context;

/**
 * Stand-in for FaceUnity's beauty renderer as the live push code names it (the SDK is not served;
 * a renderer is not rebuilt): it takes the levels and filter it is given, draws no effect, hands
 * each texture on unchanged and lets every preview frame through.
 */
public class b_2 {

    private b_2() {
    }

    /** Camera type: 1 front, 0 back. */
    public void a(int cameraType) {
    }

    public void a(String filterName) {
    }

    /** Draws one camera texture and returns the texture to push: the input, unchanged. */
    public int a(int texture, int width, int height, float[] matrix) {
        return texture;
    }

    /** Sees one preview frame; false lets it through to the encoder. */
    public boolean a(byte[] frame, int width, int height, int rotation, int format, long timestamp) {
        return false;
    }

    /** Releases the renderer. */
    public void b() {
    }

    /** Levels 0..1: a big eye, d blur, f red, g mouth, i thin face, k chin, l white, n nose. */
    public void a(float level) {
    }

    public void d(float level) {
    }

    public void f(float level) {
    }

    public void g(float level) {
    }

    public void i(float level) {
    }

    public void k(float level) {
    }

    public void l(float level) {
    }

    public void n(float level) {
    }

    /** Builder. */
    public static class d_2 {

        public d_2(Context context) {
        }

        /** Input texture type. */
        public d_2 a(int type) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
