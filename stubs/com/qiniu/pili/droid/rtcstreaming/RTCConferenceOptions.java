/*
 * The bitrate, fps, codec, stats interval and orientation setters do nothing in this stub. The
 * defaults are level 1 at 16:9, which reads back as 654x368 (368*16/9 rounds down to 654).
 */
package com.qiniu.pili.droid.rtcstreaming;

/**
 * Stand-in for Qiniu Pili RTC's conference options (the SDK is not served): the encoding size
 * reads back from the size level (heights 240, 368, 480, 720) and ratio set.
 */
public class RTCConferenceOptions {
    private static final int[] HEIGHTS = {240, 368, 480, 720};
    private int sizeLevel = 1;
    private VIDEO_ENCODING_SIZE_RATIO ratio = VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9;

    public enum VIDEO_ENCODING_SIZE_RATIO {
        RATIO_4_3,
        RATIO_16_9
    }

    public enum VIDEO_ENCODING_ORIENTATION {
        PORT,
        LAND
    }

    public void setVideoEncodingSizeRatio(VIDEO_ENCODING_SIZE_RATIO ratio) {
        this.ratio = ratio;
    }

    public void setVideoEncodingSizeLevel(int level) {
        sizeLevel = Math.max(0, Math.min(level, HEIGHTS.length - 1));
    }

    public int getVideoEncodingHeight() {
        return HEIGHTS[sizeLevel];
    }

    public int getVideoEncodingWidth() {
        return ratio == VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9 ? HEIGHTS[sizeLevel] * 16 / 9 : HEIGHTS[sizeLevel] * 4 / 3;
    }

    public void setVideoBitrateRange(int min, int max) {
    }

    public void setVideoEncodingFps(int fps) {
    }

    public void setHWCodecEnabled(boolean enabled) {
    }

    public void setStreamStatsInterval(int intervalMs) {
    }

    public void setVideoEncodingOrientation(VIDEO_ENCODING_ORIENTATION orientation) {
    }
}
