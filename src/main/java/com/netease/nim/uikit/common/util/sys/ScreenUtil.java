/*
 * Reads the system display metrics once, when the class is first loaded, into public static fields
 * that every converter and getter then uses. No method here refreshes them, so a rotation after
 * loading is not reflected. Conversions scale by density or font scale and round half up.
 */
package com.netease.nim.uikit.common.util.sys;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/* Stand-in for the NetEase NIM UIKit's ScreenUtil (outside code). */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenMin;
    public static float density;
    public static float scaleDensity;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The shorter side regardless of orientation, e.g. 1080 for a 1080x2340 screen.
        screenMin = Math.min(screenWidth, screenHeight);
        density = metrics.density;
        scaleDensity = metrics.scaledDensity;
    }

    public static int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds positive values half up: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dipValue * density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / density + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * scaleDensity + 0.5f);
    }

    public static int getDisplayWidth() {
        return screenWidth;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height then falls
        // back to 25dp converted with the system density.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(25);
    }
}
