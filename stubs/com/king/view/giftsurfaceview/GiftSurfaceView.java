package com.king.view.giftsurfaceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.List;

/**
 * Stand-in for the gift-surface library's view (not served; a renderer is not rebuilt): a plain
 * SurfaceView that runs a pattern for its run time on the clock and then tells its listener.
 */
public class GiftSurfaceView extends SurfaceView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private int runTime = 3000;
    private final Runnable finished = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onGiftFinished();
            }
        }
    };

    public interface Listener {
        void onGiftFinished();
    }

    public GiftSurfaceView(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setImageBitmap(Bitmap bitmap, float scale) {
    }

    public void setRunTime(int runTimeMs) {
        runTime = runTimeMs;
    }

    public void setPointScale(float scale, int left, int top) {
    }

    public void setListPoint(List<Point> points) {
    }

    public void setListPoint(List<Point> points, boolean reverse) {
    }

    public void start() {
        handler.removeCallbacks(finished);
        handler.postDelayed(finished, runTime);
    }
}
