/*
 * Every setter except setEncodingSizeLevel ignores its argument, so bitrate, frame rate, I-frame
 * interval, bitrate mode and hardware codec are never kept here.
 */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/**
 * Stand-in for Qiniu Pili short video's video encoder settings (the SDK is not served): the
 * encoding size reads back from the level set (480P_1 480x480, 480P_3 480x848).
 */
public class PLVideoEncodeSetting {
    private VIDEO_ENCODING_SIZE_LEVEL sizeLevel = VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_480P_1;

    public enum VIDEO_ENCODING_SIZE_LEVEL {
        VIDEO_ENCODING_SIZE_LEVEL_480P_1(480, 480),
        VIDEO_ENCODING_SIZE_LEVEL_480P_3(480, 848);

        final int width;
        final int height;

        VIDEO_ENCODING_SIZE_LEVEL(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum BitrateMode {
        QUALITY_PRIORITY,
        BITRATE_PRIORITY
    }

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting setEncodingSizeLevel(VIDEO_ENCODING_SIZE_LEVEL level) {
        sizeLevel = level;
        return this;
    }

    public int getVideoEncodingWidth() {
        return sizeLevel.width;
    }

    public int getVideoEncodingHeight() {
        return sizeLevel.height;
    }

    public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
        return this;
    }

    public PLVideoEncodeSetting setEncodingFps(int fps) {
        return this;
    }

    public PLVideoEncodeSetting setIFrameInterval(int interval) {
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrateMode(BitrateMode mode) {
        return this;
    }

    public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
        return this;
    }
}
