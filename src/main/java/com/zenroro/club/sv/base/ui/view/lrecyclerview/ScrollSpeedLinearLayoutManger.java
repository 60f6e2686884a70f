/*
 * A LinearLayoutManager whose smooth scrolls use an adjustable speed. Each smoothScrollToPosition
 * call builds a LinearSmoothScroller that reads the scrollSpeed field, and useFastScroll lowers
 * that value.
 */
package com.zenroro.club.sv.base.ui.view.lrecyclerview;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {


    /**
     * This is a numerator: a larger value gives slower scrolls.
     */
    private float scrollSpeed = 60f;

    public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel. For example, at 480 dpi the default gives
                // 60/480, which is 0.125 ms per pixel.
                return scrollSpeed/displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }


    /**
     * There is no method that restores the default of 60, so the faster speed stays for all later
     * smooth scrolls.
     */
    public void useFastScroll(){
        // At 480 dpi this gives 36/480, 0.075 ms per pixel.
        scrollSpeed = 60f * 60f / 100f;
    }
}
