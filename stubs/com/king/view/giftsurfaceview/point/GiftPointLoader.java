package com.king.view.giftsurfaceview.point;

import android.content.Context;
import android.graphics.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gift-surface library's pattern loader (not served, and without its pattern
 * files): the pattern for "v<count>.json" is that many points (at most 100) in rows of ten,
 * 60 units apart, kept in {@link GiftPointStore}.
 */
public class GiftPointLoader {

    public static List<Point> load(Context context, String fileName) throws IOException {
        synchronized (GiftPointStore.class) {
            List<Point> points = GiftPointStore.loaded.get(fileName);
            if (points != null) {
                return points;
            }
            int count;
            try {
                count = Integer.parseInt(fileName.replaceAll("^.*v(\\d+)\\.json$", "$1"));
            } catch (NumberFormatException e) {
                throw new IOException("no gift pattern " + fileName);
            }
            points = new ArrayList<>();
            for (int i = 0; i < Math.min(count, 100); i++) {
                points.add(new Point(i % 10 * 60, i / 10 * 60));
            }
            GiftPointStore.loaded.put(fileName, points);
            return points;
        }
    }
}
