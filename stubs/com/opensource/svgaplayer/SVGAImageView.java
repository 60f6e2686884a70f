/*
 * Frames are timed by a main-thread Handler, one step every 1000/fps ms. At the fixed 20 fps that
 * is 50 ms, so the fixed 100 frames play for about 5 seconds, whatever the file holds. The b()
 * pause callback is never called here.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGA player's view (the library is not served; a renderer is not rebuilt): a
 * plain ImageView that plays its animation once on the clock, giving onStep for each frame and
 * the finished callback at the end.
 */
public class SVGAImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private boolean clearsAfterStop = true;
    private boolean animating;
    private int frame;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            SVGAVideoEntity video = video();
            if (!animating || video == null) {
                return;
            }
            if (frame >= video.frames) {
                stopAnimation(clearsAfterStop);
                return;
            }
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) video.frames);
            }
            frame++;
            handler.postDelayed(this, 1000 / video.fps);
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SVGAVideoEntity video() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? ((SVGADrawable) drawable).videoItem : null;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem));
    }

    public void startAnimation() {
        if (video() == null) {
            return;
        }
        handler.removeCallbacks(step);
        animating = true;
        frame = 0;
        handler.post(step);
    }

    public void stopAnimation(boolean clear) {
        handler.removeCallbacks(step);
        boolean wasAnimating = animating;
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
        if (wasAnimating && callback != null) {
            callback.a();
        }
    }

    public boolean isAnimating() {
        return animating;
    }
}
