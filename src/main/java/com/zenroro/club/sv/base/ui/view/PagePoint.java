/*
 * setPointCount rebuilds the dots and setPointSelected repaints them. Each dot is a plain child
 * view whose oval background carries its colour, so selecting means giving every child a fresh
 * background.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots under a pager; the selected page's dot is white, the others grey.
 */
public class PagePoint extends LinearLayout {

    private final int dotSize;

    public PagePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 6 dp per dot; the margins add half a dot on each side, so neighbours sit one dot-width
        // apart.
        dotSize = (int) (6 * getResources().getDisplayMetrics().density);
    }

    /** Shows count dots, none selected. */
    public void setPointCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(dotSize, dotSize);
            params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            addView(dot, params);
        }
        // -1 matches no index, so every dot starts grey.
        setPointSelected(-1);
    }

    public void setPointSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A new drawable for each child on every call, so no two dots share one. A position
            // outside 0..count-1 leaves all dots grey.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
