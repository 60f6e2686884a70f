package d.h.a;

import android.content.Context;

/**
 * Stand-in for FaceUnity's beauty renderer as the one-to-one call code names it (the SDK is not
 * served; a renderer is not rebuilt): it takes the levels and filter it is given, draws no effect
 * and hands each camera texture on unchanged.
 */
public class a_2 {

    private a_2() {
    }

    /** Loads the beauty data once per process. */
    public static void a(Context context) {
    }

    /** GL surface created. */
    public void a() {
    }

    /** GL surface gone: the renderer is released. */
    public void b() {
    }

    /** Draws one camera texture and returns the texture to push: the input, unchanged. */
    public int a(int texture, int width, int height) {
        return texture;
    }

    /** Camera type and orientation changed. */
    public void a(int cameraType, int orientation) {
    }

    public void a(String filterName) {
    }

    /** Levels 0..1: a blur, b thin face, c white, d big eye, e chin, f mouth, g nose, h red. */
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

    /** Builder. */
    public static class d_2 {

        public d_2(Context context) {
        }

        /** Input texture type. */
        public d_2 a(int type) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
