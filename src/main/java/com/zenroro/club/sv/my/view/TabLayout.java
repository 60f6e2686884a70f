/*
 * addTab only collects titles. initTabs then builds a TextView for each title in a horizontal
 * strip, each tabWidth wide, and selects the first. setTabWidth must come before initTabs, because
 * each tab's width is fixed when its view is built, and because a width of 0 also turns the
 * underline off. The underline's place is kept as a fractional tab index in scrollPosition.
 * selectTab sets it to a whole index, setScrollOffset sets a fraction while the pager drags, and
 * onDraw turns it into pixels.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width text tabs that scrolls sideways, with an underline that follows the pager.
 * Tapping a tab selects it and tells the OnTabSelectedListener.
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private final LinearLayout tabStrip;
    /**
     * The titles are kept apart from the views so that tabs can be inserted at any position before
     * initTabs builds them.
     */
    private final List<String> titles = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.WHITE;
    private int tabWidth;
    private boolean showIndicator;
    private float scrollPosition;
    private OnTabSelectedListener listener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // As a ViewGroup, a HorizontalScrollView skips onDraw by default. Clearing that flag lets
        // the underline be drawn.
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The underline uses the selected colour. selectedColor has no setter, so it stays white.
        indicatorPaint.setColor(selectedColor);
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setTabWidth(int width, boolean showIndicator) {
        this.tabWidth = width;
        this.showIndicator = showIndicator;
    }

    public void addTab(int position, String title) {
        // List.add with an index throws when position is above the current count, so positions
        // must be added in an order that keeps them within 0..size.
        titles.add(position, title);
    }

    /** Builds a view for each added tab; the first is selected. */
    public void initTabs() {
        tabStrip.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is marked selected before the listener is told, so the listener
                    // already sees the new colours and underline.
                    selectTab(position);
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectTab(0);
    }

    /** Moves the underline while the pager is dragged between position and position + 1. */
    public void setScrollOffset(int position, float offset) {
        scrollPosition = position + offset;
        invalidate();
    }

    public void selectTab(int position) {
        scrollPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
        // Scrolls so the chosen tab sits centred. With tabWidth 100, a view 360 wide and position
        // 3, the result is 300 - 130 = 170. For the first tabs the value would be negative, so
        // Math.max pins it at 0.
        smoothScrollTo(Math.max(0, tabWidth * position - (getWidth() - tabWidth) / 2), 0);
        invalidate();
    }

    public void setOnSelectedCallBack(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without an underline, or before a width is set, nothing extra is drawn.
        if (showIndicator && tabWidth > 0) {
            // The underline covers the middle half of a tab. At scrollPosition 1.5 with tabWidth
            // 100, it runs from 175 to 225 and sits 2 dp tall at the bottom edge.
            float left = scrollPosition * tabWidth + tabWidth / 4f;
            int bottom = getHeight();
            canvas.drawRect(left, bottom - ScreenUtil.dip2px(2), left + tabWidth / 2f, bottom, indicatorPaint);
        }
    }
}
