/*
 * Text view that either shows fixed text or counts down to a deadline and reports when the
 * deadline passes. configure stores the text, a duration in seconds, a start time in milliseconds
 * and an extra value. It then shows the text, reports a timeout at once for a non-positive
 * duration, or starts a one-second CountDownTimer. The remaining time is recomputed from startTime
 * each time, so detaching cancels the timer and reattaching resumes from the real time left.
 */
package com.zenroro.club.sv.pay.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.netease.nim.uikit.common.util.sys.TimeUtil;

public class PayTimeView extends AppCompatTextView {

    private String text;
    private OnTimeoutListener listener;
    private long durationSeconds;
    private long startTime;
    private CountDownTimer countDownTimer;
    /**
     * Passed back unchanged to onTimeout, so the caller can tell which item has expired.
     */
    private int extra;

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void notifyTimeout() {
        if (listener != null) {
            listener.onTimeout(extra);
        }
    }

    private void startTimer() {
        countDownTimer = new CountDownTimer(getTime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // One second is added before formatting, and onFinish formats exactly 1000 ms, so
                // the last value shown is one second rather than zero.
                PayTimeView.this.setText(TimeUtil.formatTime2(millisUntilFinished + 1000));
            }

            @Override
            public void onFinish() {
                PayTimeView.this.setText(TimeUtil.formatTime2(1000));
                notifyTimeout();
            }
        };
        countDownTimer.start();
    }


    private long getTime() {
        // Example: with a 900-second duration started 60,000 ms ago, this returns 900,000 − 60,000
        // = 840,000 ms.
        return durationSeconds * 1000 - (System.currentTimeMillis() - startTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        cancelTimer();
        // When reattached after the deadline has passed, with no text set, nothing is shown or
        // reported again.
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        } else if (getTime() > 0) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelTimer();
    }

    public PayTimeView(Context context) {
        this(context, null);
    }

    public PayTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void configure(String text, long durationSeconds, long startTime, int extra, OnTimeoutListener listener) {
        // Cancelling first keeps an older timer from overwriting the text or firing the previous
        // listener when the view is configured again.
        cancelTimer();

        this.listener = listener;
        this.text = text;
        this.extra = extra;
        this.durationSeconds = durationSeconds;
        this.startTime = startTime;
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        } else if (durationSeconds <= 0) {
            notifyTimeout();
        } else {
            startTimer();
        }
    }

    public interface OnTimeoutListener {
        void onTimeout(int extra);
    }
}
