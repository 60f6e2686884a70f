package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Qiniu Pili short video's media file reader (the SDK is not served). Android's
 * MediaMetadataRetriever reads the file; what it cannot read is taken as the stand-in recorder's
 * own video file (lines "<width>x<height> <durationMs>"), and an unknown size is 0.
 */
public class PLMediaFile {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private int width;
    private int height;
    private long durationMs;
    private int rotation;
    private int frameCount;

    public PLMediaFile(String path) {
        try {
            retriever.setDataSource(path);
            width = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            durationMs = number(MediaMetadataRetriever.METADATA_KEY_DURATION);
            rotation = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            frameCount = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        } catch (RuntimeException e) {
            // not a file the platform reads
        }
        if (width == 0 && durationMs == 0) {
            try {
                for (String line : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\n")) {
                    String[] parts = line.trim().split("[x ]");
                    if (parts.length == 3) {
                        width = Integer.parseInt(parts[0]);
                        height = Integer.parseInt(parts[1]);
                        durationMs += Long.parseLong(parts[2]);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // unreadable: the size stays unknown
            }
        }
    }

    private int number(int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getVideoRotation() {
        return rotation;
    }

    public int getVideoFrameCount(boolean keyFrame) {
        return frameCount;
    }

    /** The frame at timeUs, or null when the platform cannot decode one. */
    public PLVideoFrame getVideoFrameByTime(long timeUs, boolean keyFrame) {
        try {
            Bitmap bitmap = retriever.getFrameAtTime(timeUs);
            return bitmap == null ? null : new PLVideoFrame(bitmap, rotation);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // already released
        }
    }
}
