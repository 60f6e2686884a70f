/*
 * Plays one voice clip at a time through a single shared MediaPlayer and runs a once-per-second
 * countdown that reports the remaining time to the most recently attached ProgressListener. When
 * play() gets the URL that is already loaded, it toggles between pause and resume. For any other
 * URL it rebuilds the player through initPlayer(), prepares the new URL and lets the prepared
 * callback start playback. startTimer() rebuilds the countdown from the stored remaining time on
 * every start or resume, so play(), resume() and getPosition() all share the listener and that
 * value. release() clears all of this state, and it also runs when a clip completes.
 */
package com.zenroro.club.sv.audio;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.util.CommonUtils;

import java.io.IOException;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    /**
     * Null after release(), so isCurrentUrl() then returns false for every URL.
     */
    private String currentUrl;

    // 剩余播放时间（毫秒）
    private long position;

    private CountDownTimer timer;

    /**
     * Replaced on each startTimer() call, so only the row that bound most recently receives ticks.
     */
    private ProgressListener listener;

    public interface ProgressListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private static AudioPlayer instance;

    /**
     * The null check is repeated inside the lock, so two threads that both pass the first check
     * still create only one instance.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * release() nulls mediaPlayer, so the null check below always passes and every load gets a
     * fresh player. release() also drops the timer and listener, which is why play() calls
     * startTimer() after this.
     */
    private void initPlayer() {
        release();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtil.getInstance().debug("onPrepared1");
                    mediaPlayer.start();
                }

            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.getInstance().debug("onCompletion");
                    // Clearing the URL on completion makes rows fall back to the full duration on
                    // their next bind, and the next tap starts the clip from the beginning.
                    release();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.getInstance().error("OnErrorListener:" + what + " " + extra);
                    CommonUtils.showToast("");
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // releases the player.
                    return false;
                }
            });
        }
    }

    public void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        listener = null;
        position = 0;
        mediaPlayer = null;
        currentUrl = null;
    }

    /**
     * For the loaded URL this is a pause/resume toggle: pausing drops the timer while position
     * keeps the remaining milliseconds, and resuming builds a new timer from that value. Any other
     * non-empty URL replaces the clip and counts down from totaltime. A null or empty URL does
     * nothing.
     */
    public void play(String playUrl, long totaltime, ProgressListener progressListener) {
        LogUtil.getInstance().debug("\nplayUrl1:" + currentUrl + "\nplayUrl2:" + playUrl);
        if (isCurrentUrl(playUrl) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                timer.cancel();
                timer = null;
            } else {
                startTimer(position, progressListener);
                mediaPlayer.start();
                timer.start();
            }
        } else if (!TextUtils.isEmpty(playUrl)) {
            try {
                initPlayer();
                startTimer(totaltime, progressListener);
                currentUrl = playUrl;
                mediaPlayer.setDataSource(playUrl);
                // If loading fails, a toast and the log report it, and the timer that was built is
                // never started.
                mediaPlayer.prepare();
                timer.start();
            } catch (IOException e) {
                CommonUtils.showToast("" + e.getMessage());
                LogUtil.getInstance().error(e);
            }
        }
    }

    public boolean isCurrentUrl(String playUrl) {
        return currentUrl != null && playUrl != null && currentUrl.equals(playUrl);
    }

    /**
     * Returns the remaining time, not the elapsed time. Example: a 12000 ms clip with 9000 ms left
     * returns 9000, and callers compute 12000 - 9000 = 3000 ms played.
     */
    public long getPosition() {
        if (mediaPlayer != null) {
            return position;
        }
        return 0;
    }

    private void startTimer(long total, ProgressListener progressListener) {
        if (timer != null) {
            timer.cancel();
            timer = null;
            listener = null;
        }
        listener = progressListener;
        position = total;
        // Each tick stores the remaining time, so a pause or resume() can restart the countdown
        // from that point.
        timer = new CountDownTimer(total, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                position = millisUntilFinished;
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    /**
     * Moves the running countdown to a new listener when a recycled row binds the clip that is
     * playing. Nothing happens while the clip is paused.
     */
    public void resume(ProgressListener progressListener) {
        LogUtil.getInstance().error("mMediaPlayer.isPlaying():" + (mediaPlayer != null && mediaPlayer.isPlaying()) + ",mTimer:" + timer);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            startTimer(position, progressListener);
            timer.start();
        }
    }
}
