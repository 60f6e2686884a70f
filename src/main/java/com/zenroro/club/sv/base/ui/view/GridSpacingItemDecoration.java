/*
 * Gives every grid item the same top and bottom gaps and splits the side spacing across columns,
 * so each item gives up the same width while neighbours stay one full sideSpacing apart.
 */
package com.zenroro.club.sv.base.ui.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    private int spanCount;
    private int topSpacing;
    private int bottomSpacing;
    private int sideSpacing;

    /**
     * All three spacings are taken in dp and converted to pixels once here, so getItemOffsets
     * works only in pixels.
     */
    public GridSpacingItemDecoration(int spanCount, int topSpacing, int bottomSpacing, int sideSpacing) {
        this.spanCount = spanCount;
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(Color.BLUE);
        this.topSpacing = ScreenUtil.dip2px(topSpacing);
        this.bottomSpacing = ScreenUtil.dip2px(bottomSpacing);
        this.sideSpacing = ScreenUtil.dip2px(sideSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        outRect.top = topSpacing;
        outRect.bottom = bottomSpacing;

        // With spanCount 3 and sideSpacing 30px, columns 0, 1 and 2 get left/right of 0/20, 10/10
        // and 20/0, so each item gives up 20px and adjacent items sit 30px apart.
        outRect.left = sideSpacing * column / spanCount;
        outRect.right = sideSpacing - (column + 1) * sideSpacing / spanCount;
    }
}
