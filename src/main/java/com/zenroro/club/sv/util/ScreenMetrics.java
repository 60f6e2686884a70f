/*
 * Reads the display size once, when the class first loads, from the system resources.
 */
package com.zenroro.club.sv.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class ScreenMetrics {

    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Set once at class load; later rotation or size changes do not update these fields.
     */
    public static float screenWidth = metrics.widthPixels;
    public static float screenHeight = metrics.heightPixels;
}
