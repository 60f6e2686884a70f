package com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A header (the first child) over pages (the rest, which fill the whole height). Dragging up first
 * scrolls the header away; dragging down brings it back once the current page's scrollable view
 * is at its top. Each scroll is reported as (currentY, maxY), maxY being the header height.
 */
public class HeaderViewPager extends LinearLayout {

    /** A page under the header: the view whose scrolling decides when the header may come back. */
    public interface ScrollableChild {
        View getScrollableView();
    }

    public interface OnHeaderScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private ScrollableChild scrollableChild;
    private OnHeaderScrollListener scrollListener;
    private final int touchSlop;
    private int maxY;
    private float lastY;
    private boolean dragging;

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCurrentScrollableContainer(ScrollableChild child) {
        scrollableChild = child;
    }

    public void setOnScrollListener(OnHeaderScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 2) {
            maxY = 0;
            return;
        }
        View header = getChildAt(0);
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        maxY = header.getMeasuredHeight();
        // Measured one header taller than shown, so the pages fill the view once the header is gone.
        int height = getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void scrollTo(int x, int y) {
        int clamped = Math.max(0, Math.min(maxY, y));
        if (clamped != getScrollY()) {
            super.scrollTo(x, clamped);
            if (scrollListener != null) {
                scrollListener.onScroll(clamped, maxY);
            }
        }
    }

    private boolean isPageAtTop() {
        View view = scrollableChild == null ? null : scrollableChild.getScrollableView();
        return view == null || !canScrollUp(view);
    }

    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE && canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = event.getY() - lastY;
            if ((dy < -touchSlop && getScrollY() < maxY) || (dy > touchSlop && getScrollY() > 0 && isPageAtTop())) {
                dragging = true;
                lastY = event.getY();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, (int) (getScrollY() + lastY - event.getY()));
                lastY = event.getY();
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
