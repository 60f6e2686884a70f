package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/**
 * Stand-in for Qiniu Pili short video's transcoder (an encoder, not served): the output is a copy
 * of the input file. Callbacks arrive on the main thread.
 */
public class PLShortVideoTranscoder {
    private final String source;
    private final String destination;

    public PLShortVideoTranscoder(Context context, String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    public void setMaxFrameRate(int fps) {
    }

    /** Starts the transcode; false when the size is not positive. */
    public boolean transcode(int width, int height, int bitrate, PLVideoSaveListener listener) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        PLShortVideoTrimmer.copy(source, destination, listener);
        return true;
    }
}
