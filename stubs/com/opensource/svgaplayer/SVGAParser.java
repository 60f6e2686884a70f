/*
 * Any non-empty bytes count as a finished animation in this stub, and the context and cacheKey are
 * ignored. The SVGA library, by contrast, decodes the file and reports an error for content it
 * cannot parse.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the SVGA player's parser (the library is not served): reads the whole file from the
 * URL or stream on a worker thread and completes with it on the main thread; an unreadable or
 * empty file gives onError.
 */
public class SVGAParser {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void parse(final URL url, final ParseCompletion completion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    finish(url.openStream(), true, completion);
                } catch (IOException e) {
                    finish(null, true, completion);
                }
            }
        }).start();
    }

    public void parse(final InputStream input, String cacheKey, final ParseCompletion completion, final boolean closeInputStream) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                finish(input, closeInputStream, completion);
            }
        }).start();
    }

    private void finish(InputStream input, boolean close, final ParseCompletion completion) {
        byte[] data = null;
        if (input != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
                if (close) {
                    input.close();
                }
            } catch (IOException e) {
                data = null;
            }
        }
        final byte[] file = data;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (file == null || file.length == 0) {
                    completion.onError();
                } else {
                    completion.onComplete(new SVGAVideoEntity(file));
                }
            }
        });
    }
}
