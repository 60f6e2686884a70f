/*
 * A horizontal scroll view that adds timed animated scrolling through its own Scroller, halves
 * fling speed and keeps its scroll offset across layouts. scrollByAnimated starts the Scroller.
 * computeScroll, which runs during drawing, then moves the view to the Scroller's position and
 * requests another frame until the animation ends.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class SlowHorizontalScrollView extends HorizontalScrollView {

    private Scroller scroller;

    public SlowHorizontalScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public void scrollByAnimated(int dx, int dy, int duration) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    /**
     * Turns an absolute target into a delta: from x 100, a target of 400 scrolls by 300.
     */
    public void scrollToAnimated(int x, int y, int duration) {
        scrollByAnimated(x - getScrollX(), y - getScrollY(), duration);
    }

    @Override public void computeScroll() {
        if(scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        // super still runs, so the view's own fling animation keeps advancing.
        super.computeScroll();
    }

    @Override public void fling(int velocityX) {
        // A fling of 4000 px/s, for example, is passed on as 2000.
        super.fling(velocityX/2);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // If layout moves the scroll offset, it is put back, with y forced to 0.
        int oldX = getScrollX();
        super.onLayout(changed, l, t, r, b);
        if (oldX != getScrollX()) {
            scrollTo(oldX, 0);
        }
    }


    public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SlowHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

}
