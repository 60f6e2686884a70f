package com.flashanimation.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the FlashAnimation library's view (not served; a renderer is not rebuilt): a plain
 * view that plays the animation it is given on the clock, 2 s a loop, giving ONELOOPEND after each
 * loop until the loops (0: forever) are done or it is stopped.
 */
public class FlashView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final long LOOP_MS = 2000;
    private FlashDataParser.IFlashViewEventCallback callback;
    private String flashName;
    private boolean playing;
    private int loopsLeft;
    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onEvent(FlashDataParser.FlashViewEvent.ONELOOPEND, new FlashDataParser.FlashViewEventData());
            }
            if (playing && (loopsLeft == 0 || --loopsLeft > 0)) {
                handler.postDelayed(this, LOOP_MS);
            } else if (playing) {
                stop();
            }
        }
    };

    public FlashView(Context context) {
        super(context);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads another animation file; false for no name. */
    public boolean reload(String flashName, String flashDir) {
        stop();
        this.flashName = flashName;
        return flashName != null && !flashName.isEmpty();
    }

    public void play(String animName, int loopTimes) {
        if (flashName == null || flashName.isEmpty()) {
            return;
        }
        handler.removeCallbacks(loopEnd);
        playing = true;
        loopsLeft = loopTimes;
        handler.postDelayed(loopEnd, LOOP_MS);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        handler.removeCallbacks(loopEnd);
        playing = false;
    }

    public void clearBitmap() {
        invalidate();
    }

    public void setEventCallback(FlashDataParser.IFlashViewEventCallback callback) {
        this.callback = callback;
    }
}
