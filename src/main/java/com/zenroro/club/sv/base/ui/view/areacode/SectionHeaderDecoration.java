/*
 * Draws a coloured bar with the section name above each item that AreaCodeAdapter marks as first
 * of its section. getSectionStart decides this per child view. getItemOffsets uses it to leave a
 * gap of height above such items, and onDraw fills that gap with the bar and the text. With
 * another adapter, or a view without an adapter position, no header appears.
 */
package com.zenroro.club.sv.base.ui.view.areacode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a bar with the section name above the first area of each section.
 */
public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionHeaderDecoration(int height, int barColor, int textSize, int textColor) {
        this.height = height;
        barPaint.setColor(barColor);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    private AreaCodeItem getSectionStart(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (-1) occurs for views not yet bound or being removed; returning null keeps
        // getItem away from that position.
        if (position == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof AreaCodeAdapter)) {
            return null;
        }
        AreaCodeItem item = ((AreaCodeAdapter) parent.getAdapter()).getItem(position);
        return item.isFirstOfSection() ? item : null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, getSectionStart(parent, view) != null ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            AreaCodeItem item = getSectionStart(parent, child);
            if (item != null) {
                int bottom = child.getTop();
                // The bar fills the gap reserved above the child, from bottom - height to bottom,
                // across the width inside the padding.
                c.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, barPaint);
                float baseline = bottom - height / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
                // The text starts one text size in from the left padding; for example, 14 px text
                // with no padding starts at x 14.
                c.drawText(item.getSection(), parent.getPaddingLeft() + textPaint.getTextSize(), baseline, textPaint);
            }
        }
    }
}
