package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for Qiniu Pili short video's trimmer (an encoder, not served): the output is a copy of
 * the input file. Callbacks arrive on the main thread.
 */
public class PLShortVideoTrimmer {
    private final String source;
    private final String destination;

    public enum TRIM_MODE {
        FAST,
        ACCURATE
    }

    public PLShortVideoTrimmer(Context context, String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    public void trim(long beginMs, long endMs, TRIM_MODE mode, PLVideoSaveListener listener) {
        copy(source, destination, listener);
    }

    /** Copies source to destination on the main thread and reports to listener (failure code -1). */
    static void copy(final String source, final String destination, final PLVideoSaveListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    File out = new File(destination);
                    out.getParentFile().mkdirs();
                    Files.copy(new File(source).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException | RuntimeException e) {
                    listener.onSaveVideoFailed(-1);
                    return;
                }
                listener.onProgressUpdate(1f);
                listener.onSaveVideoSuccess(destination);
            }
        });
    }

    public void destroy() {
    }
}
