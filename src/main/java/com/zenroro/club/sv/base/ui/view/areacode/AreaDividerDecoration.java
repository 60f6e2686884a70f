/*
 * Draws a divider under every attached row of a RecyclerView. getItemOffsets reserves a strip of
 * dividerHeight() below each item, and onDraw paints the drawable into that strip. The strip spans
 * the list width minus its padding and the two margins, and because both methods use the same
 * height the gap and the drawn line match.
 */
package com.zenroro.club.sv.base.ui.view.areacode;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line under each row, inset by the given left and right margins.
 */
public class AreaDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int marginLeft;
    private final int marginRight;

    public AreaDividerDecoration(Drawable divider, int marginLeft, int marginRight) {
        this.divider = divider;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    /**
     * A drawable with no intrinsic height, such as a plain colour (-1), falls back to one pixel,
     * so the line still shows.
     */
    private int dividerHeight() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Each line starts at the child's bottom edge, inside the gap getItemOffsets left
            // below it.
            int top = parent.getChildAt(i).getBottom();
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(c);
        }
    }
}
