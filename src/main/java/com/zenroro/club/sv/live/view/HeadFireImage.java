/*
 * ImageView that plays a frame animation from drawable resource ids, showing one frame every 150
 * ms through a Handler. Making the view visible restarts playback from the first frame, and making
 * it invisible or gone stops it, so visibility acts as the start and stop switch. setResIds must
 * be called before the view becomes visible, or playback does not begin.
 */
package com.zenroro.club.sv.live.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HeadFireImage  extends ImageView {

    private int frameDelay = 150;
    /**
     * True while frameRunnable is scheduled; it gates the repost and makes stop do nothing when
     * playback is already off.
     */
    protected boolean running = false;
    private Handler handler;
    private FrameRunnable frameRunnable;

    private int[] frameResIds;

    private int frameIndex = 0;

    private AnimationListener listener = null;

    private class FrameRunnable implements Runnable{
        @Override
        public void run() {
            setImageResource(frameResIds[frameIndex]);
            if ( frameIndex == (frameResIds.length -1) && listener!=null){
                listener.onAnimationEnd();
                stop();
            }
            // The modulo wraps the index, so with three frames playback shows 0, 1, 2, 0 and so on
            // until stopped.
            frameIndex = (frameIndex + 1) % frameResIds.length;
            if (running) {
                handler.postDelayed(frameRunnable, frameDelay);
            }
        }
    }

    public HeadFireImage(Context context) {
        this(context, null, 0);
    }


    public HeadFireImage(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public HeadFireImage(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // The Handler binds to the looper of the thread that constructs the view, so every frame
        // is posted there.
        handler = new Handler();
        frameRunnable = new FrameRunnable();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void setResIds(int[] resIds) {
        this.frameResIds = resIds;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.INVISIBLE || visibility == View.GONE){
            stop();
        }else if (visibility == View.VISIBLE){
            frameIndex = 0;
            listener = null;
            if (frameResIds != null && frameResIds.length > 0) {
                // Removing pending callbacks first keeps repeated VISIBLE calls from running two
                // frame loops at once; a null or empty id array never starts playback.
                handler.removeCallbacks(frameRunnable);
                running = true;
                handler.post(frameRunnable);
            }
        }

    }

    public void stop() {
        if (running) {
            handler.removeCallbacks(frameRunnable);
            running = false;
        }

    }

    public interface  AnimationListener{
        void onAnimationEnd();
    }

}
