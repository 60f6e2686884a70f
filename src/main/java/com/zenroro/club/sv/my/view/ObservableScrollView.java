/*
 * Keeps two flags. touching is set from the finger's touch events, and scrolling is set on the
 * first offset change and cleared by a delayed end check. Every offset change and every finger
 * lift posts that check again 100 ms ahead, so it only runs after a quiet spell with the finger
 * up. For one scroll the listener therefore gets onScrollStart and onScrollStateChanged(true)
 * once, onScrollChanged for each offset, and then onScrollEnd and onScrollStateChanged(false).
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its offset to a ScrollListener. A scroll ends once the finger is up and
 * the offset has not changed for 100 ms.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Milliseconds with no offset change, with the finger up, before a scroll counts as ended.
     */
    private static final long END_DELAY = 100;

    private ScrollListener listener;
    private boolean scrolling;
    private boolean touching;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            // A finger still down, or no scroll under way, means there is no end to report. For
            // example, a tap with no movement posts the check on ACTION_UP, but it returns here.
            if (touching || !scrolling) {
                return;
            }
            scrolling = false;
            if (listener != null) {
                listener.onScrollEnd();
                listener.onScrollStateChanged(false);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // Removing the check before posting it keeps at most one check pending, so its 100 ms
            // always count from the latest event.
            removeCallbacks(endCheck);
            postDelayed(endCheck, END_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener, scrolling is never set, so the end check later finds nothing to end.
        if (listener == null) {
            return;
        }
        if (!scrolling) {
            scrolling = true;
            listener.onScrollStart();
            listener.onScrollStateChanged(true);
        }
        listener.onScrollChanged(t, oldt);
        removeCallbacks(endCheck);
        postDelayed(endCheck, END_DELAY);
    }
}
