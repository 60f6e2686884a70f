/*
 * onMeasure rewrites the width spec before the normal LinearLayout measure. setMaxWidth stores the
 * cap and requests a new layout so the cap takes effect.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that wraps its text but never grows wider than the maximum width it is given.
 */
public class CustomTextViewLayout extends LinearLayout {

    /**
     * Integer.MAX_VALUE means no cap until setMaxWidth is called.
     */
    private int maxWidth = Integer.MAX_VALUE;

    public CustomTextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified spec, or one wider than the cap, becomes AT_MOST maxWidth; e.g. 800 px
        // offered with a 600 px cap measures with at most 600.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
