/*
 * Start and stop only set the flag and the clock. onDraw does the work: it draws three rings from
 * the elapsed time and schedules the next frame, so the animation lasts as long as the flag is
 * set.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Draws rings that grow from the centre and fade behind its children while the ripple animation
 * runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final long CYCLE_MS = 3000;
    private static final int RIPPLES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this the rings would never be drawn.
        setWillNotDraw(false);
        paint.setColor(Color.parseColor("#FF7BA0"));
    }

    public void startRippleAnimation() {
        // A second start while running keeps the original clock, so the rings do not jump.
        if (!running) {
            running = true;
            startTime = System.currentTimeMillis();
            invalidate();
        }
    }

    public void stopRippleAnimation() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < RIPPLES; i++) {
            // The rings are offset by a third of the 3 s cycle. E.g. at 500 ms they sit at 1/6,
            // 1/2 and 5/6 of the maximum radius, and the alpha falls from 160 toward 0 as each
            // ring grows.
            float fraction = ((elapsed + i * CYCLE_MS / RIPPLES) % CYCLE_MS) / (float) CYCLE_MS;
            paint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
        // Only reached while running, so a stop ends the loop at the next draw.
        postInvalidateOnAnimation();
    }
}
