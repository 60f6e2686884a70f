/*
 * Nothing is decoded or drawn here, unlike the real player. The duration and size come from the
 * platform's metadata reader. Play, pause and position are kept by the clock, so a stream that
 * cannot be read still "plays".
 */
package com.ksyun.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

/**
 * Stand-in for the KSYun media player (a decoder and renderer, not served). Nothing is decoded:
 * prepareAsync reads the size and duration Android's MediaMetadataRetriever gives for the source
 * (unknown: 720x1280, a live stream with no end), then gives onVideoSizeChanged and onPrepared;
 * the first start after that gives MEDIA_INFO_VIDEO_RENDERING_START; a source with a duration and
 * no looping gives onCompletion when the clock reaches its end. Position follows the clock.
 * Callbacks arrive on the main thread.
 */
public class KSYMediaPlayer implements IMediaPlayer {
    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE,
        KSY_DECODE_MODE_HARDWARE,
        KSY_DECODE_MODE_AUTO
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    /**
     * Stored but never called in this stub, which reports no failures; the real player reports
     * playback errors through this listener.
     */
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnBufferingUpdateListener bufferingListener;
    private String dataSource;
    private boolean looping;
    private boolean prepared;
    private boolean rendered;
    private boolean playing;
    private int width;
    private int height;
    private long duration;
    private long position;
    private long startedAt;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(KSYMediaPlayer.this);
            }
        }
    };

    KSYMediaPlayer() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final String source = dataSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!source.equals(dataSource)) {
                    return;
                }
                readSize(source);
                prepared = true;
                rendered = false;
                if (sizeListener != null) {
                    sizeListener.onVideoSizeChanged(KSYMediaPlayer.this, width, height, 1, 1);
                }
                if (bufferingListener != null) {
                    // Buffering jumps straight to 100 percent, because nothing is fetched here.
                    bufferingListener.onBufferingUpdate(KSYMediaPlayer.this, 100);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(KSYMediaPlayer.this);
                }
            }
        });
    }

    private void readSize(String source) {
        width = 720;
        height = 1280;
        duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (w != null && h != null) {
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
            }
            if (d != null) {
                duration = Long.parseLong(d);
            }
        } catch (RuntimeException e) {
            // a stream the platform cannot read: the defaults stand
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!rendered) {
            rendered = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(KSYMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration > 0 && !looping) {
            handler.postDelayed(completion, duration - position);
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        position = 0;
        prepared = false;
    }

    public void reset() {
        stop();
        dataSource = null;
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    /** Switches to another source and keeps playing. */
    public void reload(String path, boolean flushBuffer) {
        // Unlike prepareAsync, this gives no size or prepared callback, although the fields
        // change. The metadata is read at once on the calling thread.
        dataSource = path;
        readSize(path);
        position = 0;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        long now = position + (playing ? SystemClock.uptimeMillis() - startedAt : 0);
        if (duration > 0) {
            return looping ? now % duration : Math.min(now, duration);
        }
        return now;
    }

    public long getDuration() {
        return duration;
    }

    public void seekTo(long ms) {
        position = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void seekTo(long ms, boolean accurate) {
        seekTo(ms);
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        scheduleCompletion();
    }

    /**
     * Ignored here: no frame is ever drawn into the surface, while the real player renders video
     * into it.
     */
    public void setSurface(Surface surface) {
    }

    /**
     * Ignored here: no sound is played at any volume.
     */
    public void setVolume(float left, float right) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * The decode mode, timeouts, buffer settings, logging and scaling mode below are all taken and
     * ignored.
     */
    public void setDecodeMode(KSYDecodeMode mode) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int size) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }
}
