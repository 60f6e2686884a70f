/*
 * Draws a time-based progress bar made of finished segments plus a live segment that grows while
 * playing. Finished segments come from breakPoints, each holding a cumulative time in ms, and 2px
 * white markers separate them. setTotalTime sets the pixelsPerMs scale that maps times to pixels.
 * onDraw ends with invalidate, so it redraws every frame; while state is START it advances the
 * live segment by wall-clock time and reports the time to ProgressListener. breakPoints is guarded
 * by this view's lock, and state is volatile so the next frame sees writes from any thread.
 */
package com.zenroro.club.sv.base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SectionProgressBar extends LinearLayout {
    private ProgressListener progressListener;
    private Paint dimPaint;
    private Paint progressPaint;
    private Paint hintPaint;
    private Paint markerPaint;
    private float pixelsPerMs;
    private float initialPixelsPerMs;
    private float progressWidth;
    private long lastFrameTime;
    private long lastBlinkTime;
    private float totalTime;
    /**
     * Each time is measured from the start of the bar; onDraw turns the step from the previous
     * entry into pixels.
     */
    private final LinkedList<BreakPoint> breakPoints = new LinkedList<>();
    private boolean blinkOn = true;

    /**
     * Returns the same list onDraw reads under this view's lock, not a copy.
     */
    public LinkedList<BreakPoint> getBreakPointInfoList() {
        return breakPoints;
    }

    public SectionProgressBar(Context context) {
        super(context);
        this.totalTime = 10 * 1000;
        this.initPaints(context);
    }

    /**
     * The sum telescopes, so the result equals the last breakpoint's time, or 0 with none: 2000
     * then 5000 gives 2000 + 3000 = 5000. The paint color is restored afterwards, so it is left
     * unchanged.
     */
    public float getCurrentTime() {
        float time = 0;
        float lastBreakPointTime = 0;
        int backupColor = progressPaint.getColor();
        for (BreakPoint breakPoint : breakPoints) {
            progressPaint.setColor(breakPoint.color);
            time += (breakPoint.time - lastBreakPointTime);
            lastBreakPointTime = breakPoint.time;
        }
        progressPaint.setColor(backupColor);
        return time;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long currentFrameTime = System.currentTimeMillis();
        int lastPos = 0;
        List<Integer> markers = new ArrayList<>();
        synchronized (this) {
            if (!breakPoints.isEmpty()) {
                float lastBreakPointTime = 0;
                int backupColor = progressPaint.getColor();
                for (BreakPoint breakPoint : breakPoints) {
                    progressPaint.setColor(breakPoint.color);
                    // Compound assignment truncates to int. At 0.1 px/ms, breakpoints at 3000 and
                    // 5000 ms give markers at 300 and 502 and a lastPos of 504, because each
                    // marker adds 2px; lastPos is clamped to the measured width.
                    lastPos += ((breakPoint.time - lastBreakPointTime) * pixelsPerMs);
                    markers.add(lastPos);
                    lastPos += 2;
                    if (lastPos > getMeasuredWidth()){
                        lastPos = getMeasuredWidth();
                    }
                    lastBreakPointTime = breakPoint.time;
                }
                // The loop only computes positions; once the color is restored, the current bar
                // color paints the whole finished part.
                progressPaint.setColor(backupColor);
                canvas.drawRoundRect(new RectF(0, 0, lastPos,
                                getMeasuredHeight()),
                        ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), progressPaint);
            }
        }

        if (state == PlayState.START) {
            // lastFrameTime is updated on every frame, paused or not, so a START frame adds only
            // the time since the previous redraw.
            progressWidth += (initialPixelsPerMs) * (currentFrameTime - lastFrameTime);

            if (progressWidth + lastPos <= getMeasuredWidth()) {
                if (progressListener != null) {
                    // Time is read back from pixels, marker gaps included: a lastPos of 504 plus
                    // 96px at 0.1 px/ms reports 6000 ms.
                    float currentTime = (progressWidth + lastPos) / initialPixelsPerMs;
                    progressListener.onProgress(currentTime);
                }
                canvas.drawRoundRect(new RectF(0, 0, lastPos + progressWidth,
                                getMeasuredHeight()),
                        ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), progressPaint);
            } else {
                // Once the bar would overflow, the full total time is reported and the whole width
                // is filled.
                if (progressListener != null) {
                    progressListener.onProgress(totalTime);
                }

                canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(),
                                getMeasuredHeight()),
                        ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), progressPaint);
            }
        }
        for (int marker : markers) {
            canvas.drawRect(marker, 0, marker + 2, getMeasuredHeight(), markerPaint);
        }

        // Flips blinkOn at most once per 500 ms of redraws, starting on the first frame.
        if ((lastBlinkTime == 0 || currentFrameTime - lastBlinkTime >= 500)) {
            blinkOn = !blinkOn;
            lastBlinkTime = System.currentTimeMillis();
        }
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    public void setBarColor(int newColor) {
        progressPaint.setColor(newColor);
    }

    private void initPaints(Context context) {
        dimPaint = new Paint();
        progressPaint = new Paint();
        hintPaint = new Paint();
        markerPaint = new Paint();
        this.setBackgroundResource(R.drawable.shape_rect_corners_4_50000000);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#5892f7"));

        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.parseColor("#50ff0000"));

        hintPaint.setStyle(Paint.Style.FILL);
        hintPaint.setColor(Color.parseColor("#50ff0000"));
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(Color.parseColor("#ffffff"));
        this.setTotalTime(context, 10000);
    }

    public void setCurrentState(PlayState state) {
        this.state = state;
        // Pausing resets the live segment to the width of one millisecond at the initial scale.
        if (state == PlayState.PAUSE) {
            this.progressWidth = initialPixelsPerMs;
        }
    }

    private volatile PlayState state = PlayState.PAUSE;

    public static enum PlayState {START, PAUSE}

    public static interface ProgressListener {
        void onProgress(float progress);
    }

    public static class BreakPoint {
        private long time;
        private int color;

        public BreakPoint() {
        }

        public int getColor() {
            return color;
        }

        public long getTime() {
            return time;
        }

        public BreakPoint(long time, int color) {
            this.time = time;
            this.color = color;
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTotalTime(Context context, long totalTime) {
        this.totalTime = totalTime;
        // The usable width is the screen width minus 30dp: 990px spread over 10000 ms gives 0.099
        // px/ms.
        this.pixelsPerMs = (ScreenMetrics.screenWidth - ScreenUtil.dip2px(30)) / this.totalTime;
        this.initialPixelsPerMs = pixelsPerMs;
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.totalTime = 10 * 1000;
        this.initPaints(context);

    }

    public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.totalTime = 10 * 1000;
        this.initPaints(context);

    }

    /**
     * Records the offset together with the bar color set at the time of the call.
     */
    public synchronized void addBreakPoint(long offset) {
        BreakPoint breakPoint = new BreakPoint(offset, progressPaint.getColor());
        breakPoints.add(breakPoint);
    }

    public void setFirstPointTime(long timeInMillis) {

    }

    public synchronized void removeLastBreakPoint() {
        // On an empty list removeLast throws NoSuchElementException, which is logged and otherwise
        // ignored.
        try {
            breakPoints.removeLast();
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

}
