/*
 * Replaces the default smooth scroll with a LinearSmoothScroller whose speed and snap are
 * overridden, then starts it toward the requested position.
 */
package com.zenroro.club.sv.base.ui.view.scrollview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smoothScrollToPosition glides slowly and stops with the target at
 * the start of the list.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call, since each one is bound to a single target and
        // started at once.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The return value is milliseconds per pixel: at 480 dpi each pixel takes about
                // 0.21 ms, so 1000 pixels take about 208 ms, and denser screens spend less time
                // per pixel.
                return 100f / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START lines the target's start edge up with the list's start, in either
                // orientation.
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
