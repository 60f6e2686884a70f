/*
 * Plays flash animations one at a time on a single FlashView, using a background thread. queueAnim
 * stores a URL in the one-slot pendingAnim field and wakes the thread. The thread takes the slot,
 * clears it, then reloads, plays and registers an event callback. When one loop ends, that
 * callback stops and clears the view and calls OnLoopEndListener. start() must run before
 * queueAnim, because queueAnim drops URLs while no running thread exists; a second queueAnim
 * before the thread takes the slot replaces the first URL.
 */
package com.zenroro.club.sv.room.overlay;

import android.text.TextUtils;

import com.flashanimation.view.FlashDataParser;
import com.flashanimation.view.FlashView;
import com.zenroro.club.sv.common.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 单个flash动画显示
 */
public class FlashAnimController {
    private FlashView flashView;
    private AnimThread animThread = null;
    /**
     * One-slot queue shared with the worker thread; null or empty means nothing to play.
     */
    private String pendingAnim;
    private OnLoopEndListener callback;

    public FlashAnimController(FlashView flashView, OnLoopEndListener callback) {
        this.flashView = flashView;
        this.callback = callback;
    }

    /**
     * Stops the thread, drops the callback and tears down the view. The notify wakes the thread
     * so it exits. The second teardown call may throw; that is logged.
     */
    public void release() {
        if (animThread != null) {
            synchronized (animThread) {
                animThread.setRunning(false);
                animThread.notify();
            }
        }
        animThread = null;
        callback = null;
        if (flashView != null) {
            flashView.stop();
            try {
                flashView.clearBitmap();
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }
    }

    /**
     * Creates the thread only once; release() nulls it, so a later start() builds a fresh one.
     */
    public void start() {
        if (animThread == null) {
            animThread = new AnimThread(this);
            animThread.start();
        }
    }

    public void queueAnim(String url) {
        if (animThread != null && animThread.getRunning()) {
            synchronized (animThread) {
                pendingAnim = url;
                animThread.notify();
            }
        }
    }

    private static class AnimThread extends Thread {
        private boolean running = true;
        /**
         * Weak, so the loop ends once the controller is collected.
         */
        private WeakReference<FlashAnimController> controllerRef;

        AnimThread(FlashAnimController controller) {
            this.controllerRef = new WeakReference<FlashAnimController>(controller);
        }

        @Override
        public void run() {
            // Each pass either waits for a URL or plays one; the loop ends when release() clears
            // running or the controller is gone.
            while (running && controllerRef != null && controllerRef.get() != null) {
                try {
                    if (TextUtils.isEmpty(controllerRef.get().pendingAnim)) {
                        try {
                            synchronized (this) {
                                // Rechecked under the monitor that queueAnim holds while setting
                                // the slot and notifying, so a URL set before this check is seen
                                // and a notify sent after wait() begins wakes the thread.
                                if (running && TextUtils.isEmpty(controllerRef.get().pendingAnim)) {
                                    wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            LogUtil.getInstance().error(e);
                        }
                    } else {
                        // Read then cleared, so each queued URL plays once; the loop then comes
                        // back and waits for the next queueAnim.
                        String url = controllerRef.get().pendingAnim;
                        controllerRef.get().pendingAnim = null;
                        playAnimation(url);
                    }
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                }
            }
        }

        public boolean getRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        private void playAnimation(String url) {
            if (controllerRef == null ||
                    controllerRef.get() == null ||
                    controllerRef.get().flashView == null) return;
            controllerRef.get().flashView.reload(url, "flashAnims");
            controllerRef.get().flashView.play(url, 0);
            // Registered anew on each play, so the latest animation's loop end is the one
            // reported.
            controllerRef.get().flashView.setEventCallback(new FlashDataParser.IFlashViewEventCallback() {
                @Override
                public void onEvent(FlashDataParser.FlashViewEvent event_id, FlashDataParser.FlashViewEventData event_data) {
                    // Only the one-loop-end event is handled: it stops and clears the view, then
                    // calls the listener unless release() has set it to null.
                    if (event_id == FlashDataParser.FlashViewEvent.ONELOOPEND) {
                        if (controllerRef.get().flashView != null) {
                            controllerRef.get().flashView.stop();
                            try {
                                controllerRef.get().flashView.clearBitmap();
                            } catch (Exception e) {
                                LogUtil.getInstance().error(e);
                            }
                        }
                        if (controllerRef.get().callback != null) {
                            controllerRef.get().callback.onLoopEnd();
                        }
                    }
                }
            });
        }
    }

    public interface OnLoopEndListener {
        void onLoopEnd();
    }
}
