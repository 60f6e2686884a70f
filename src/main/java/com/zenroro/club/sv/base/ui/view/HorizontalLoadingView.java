/*
 * No animator is kept: each draw derives its state from the time since the visibility last
 * changed. It draws a bar centred on the middle, whose width and fade follow a one-second cycle,
 * and schedules the next frame only while the view is shown.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin loading line that keeps growing out from its middle to both ends while it is shown.
 */
public class HorizontalLoadingView extends View {

    private static final long CYCLE_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;

    public HorizontalLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF5A8C"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 2 dp tall unless the parent's spec says otherwise; the width is what the parent gives.
        int height = (int) (2 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Resetting the clock makes the line start from its middle each time it appears.
        // invalidate restarts the redraw loop that onDraw drops while hidden.
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // fraction runs 0 to 1 each second; e.g. at 1250 ms it is 0.25, so the bar spans a quarter
        // of the width at alpha 191.
        float fraction = ((System.currentTimeMillis() - startTime) % CYCLE_MS) / (float) CYCLE_MS;
        float half = getWidth() / 2f * fraction;
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
        // Without this check the loop would keep redrawing while hidden.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
