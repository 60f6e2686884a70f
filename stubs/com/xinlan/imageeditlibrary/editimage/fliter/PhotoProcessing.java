// Stand-in for the image-edit library's PhotoProcessing (not served; its native filters are not here): skin
// smoothing and whitening done in Java on a mutable bitmap, in place.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

public class PhotoProcessing {
    /** level 0 leaves the image; up to 500 blends in more of a 5x5 box blur. */
    public static void handleSmooth(Bitmap bitmap, float level) {
        if (level <= 0) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        float amount = Math.min(level, 500f) / 500f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx >= 0 && xx < w && yy >= 0 && yy < h) {
                            int c = src[yy * w + xx];
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                }
                int c = src[y * w + x];
                out[y * w + x] = (c & 0xff000000)
                        | mix((c >> 16) & 0xff, r / n, amount) << 16
                        | mix((c >> 8) & 0xff, g / n, amount) << 8
                        | mix(c & 0xff, b / n, amount);
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    /** level 0 leaves the image; up to 10 lifts the dark and middle tones along a log curve. */
    public static void handleWhiteSkin(Bitmap bitmap, float level) {
        if (level <= 0) {
            return;
        }
        double beta = 1 + Math.min(level, 10f);
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = (int) Math.round(255 * Math.log(i / 255.0 * (beta - 1) + 1) / Math.log(beta));
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | curve[(c >> 16) & 0xff] << 16 | curve[(c >> 8) & 0xff] << 8 | curve[c & 0xff];
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static int mix(int a, int b, float amount) {
        return Math.round(a + (b - a) * amount);
    }
}
