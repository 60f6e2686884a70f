/*
 * A rounded image view measured as a square whose side is the width the parent allows.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenroro.club.sv.base.ui.view.imageview.RoundedImageView;

public class SquareColorImageView extends RoundedImageView {

    public SquareColorImageView(Context context, AttributeSet attributeSet, int str) {
        super(context, attributeSet, str);
    }

    @Override
    protected void onMeasure(int measuredWidth, int measuredHeight) {
        int widthSpec = measuredWidth;
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED,
        // which fixes the width first.
        setMeasuredDimension(ImageView.getDefaultSize(0, widthSpec),
                ImageView.getDefaultSize(0, measuredHeight));
        widthSpec = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // The width is passed as EXACTLY for both dimensions: an AT_MOST width of 300px gives 300
        // by 300, and an unspecified width gives 0 by 0.
        widthSpec = View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, widthSpec);
    }

    public SquareColorImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareColorImageView(Context context) {
        super(context);
    }

}
