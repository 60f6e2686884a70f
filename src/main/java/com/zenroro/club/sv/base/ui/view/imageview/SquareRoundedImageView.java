/*
 * Forces the view to be square: it measures the width from its spec and hands it to
 * RoundedImageView as an exact size for both dimensions, which also sizes the rounded mask.
 */
package com.zenroro.club.sv.base.ui.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView, which measures width and height to be equal
 */
public class SquareRoundedImageView extends RoundedImageView {
    public SquareRoundedImageView(Context context) {
        super(context);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int myWidth = getMeasuredWidth();
        getMeasuredHeight();
        // Example: a width spec of exactly 300 and a height spec of at most 500 measure to
        // 300x300, while an unspecified width measures to 0x0.
        int newMeasureSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);
        super.onMeasure(newMeasureSpec, newMeasureSpec);
    }
}
