package com.king.view.giftsurfaceview.point;

import android.graphics.Point;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the gift-surface library's point store (not served): which gift counts have a
 * pattern, and the patterns loaded so far.
 */
public class GiftPointStore {
    private static final int[] COUNTS = {66, 188, 520, 1314, 9999};
    static final Map<String, List<Point>> loaded = new HashMap<>();

    /** The pattern file for a gift count, or null when the count has none. */
    public static String getJsonFileName(int giftNum) {
        for (int count : COUNTS) {
            if (count == giftNum) {
                return "assets/json/v" + count + ".json";
            }
        }
        return null;
    }

    /** The loaded pattern, or null when it has not been loaded yet. */
    public static synchronized List<Point> getPoints(String fileName) {
        return loaded.get(fileName);
    }
}
