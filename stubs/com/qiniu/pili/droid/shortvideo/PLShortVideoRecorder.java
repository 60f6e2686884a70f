/*
 * Keeps each finished section as a file plus its duration in two parallel lists that endSection
 * and deleteLastSection grow and shrink together, with sectionStart at -1 whenever no section is
 * running; every listener call is posted to the main-thread handler.
 */
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Qiniu Pili's short video recorder (a camera and encoder, not served). There is no
 * camera: resume() gives onReady and hands one blank preview frame through the preview and filter
 * hooks. Sections are timed on the clock; each is written to the cache dir as one line
 * "<width>x<height> <durationMs>" (the stand-in's own video file, which {@link PLMediaFile} reads),
 * and concatSections joins them into the video file. Reaching the maximum duration ends the
 * section and gives onRecordCompleted. Callbacks arrive on the main thread.
 */
public class PLShortVideoRecorder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<File> sections = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();
    private PLRecordStateListener stateListener;
    private PLVideoFilterListener filterListener;
    private PLCameraPreviewListener previewListener;
    private PLVideoEncodeSetting encodeSetting;
    private PLRecordSetting recordSetting;
    private boolean prepared;
    private boolean resumed;
    private long sectionStart = -1;
    private final Runnable maxDurationReached = new Runnable() {
        @Override
        public void run() {
            if (endSection()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stateListener.onRecordCompleted();
                    }
                });
            }
        }
    };

    public void setRecordStateListener(PLRecordStateListener listener) {
        stateListener = listener;
    }

    public void setVideoFilterListener(PLVideoFilterListener listener) {
        filterListener = listener;
    }

    public void setCameraPreviewListener(PLCameraPreviewListener listener) {
        previewListener = listener;
    }

    /**
     * Keeps only the video encode and record settings, and ignores the preview view, camera,
     * microphone, audio and beauty settings, whereas the SDK uses them to open the camera and
     * microphone and draw into the preview.
     */
    public void prepare(GLSurfaceView preview, PLCameraSetting cameraSetting, PLMicrophoneSetting microphoneSetting,
                        PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting,
                        Object faceBeautySetting, PLRecordSetting recordSetting) {
        this.encodeSetting = videoEncodeSetting;
        this.recordSetting = recordSetting;
        prepared = true;
    }

    public void resume() {
        if (!prepared || resumed) {
            return;
        }
        resumed = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    return;
                }
                int width = encodeSetting.getVideoEncodingWidth();
                int height = encodeSetting.getVideoEncodingHeight();
                stateListener.onReady();
                byte[] frame = new byte[width * height * 3 / 2];
                if (previewListener != null) {
                    previewListener.onPreviewFrame(frame, width, height, 0, 0, System.nanoTime());
                }
                if (filterListener != null) {
                    filterListener.onSurfaceCreated();
                    filterListener.onSurfaceChanged(width, height);
                    filterListener.onDrawFrame(0, width, height, System.nanoTime(), new float[16]);
                }
            }
        });
    }

    public void pause() {
        if (!resumed) {
            return;
        }
        endSection();
        resumed = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (filterListener != null) {
                    filterListener.onSurfaceDestroy();
                }
            }
        });
    }

    private long totalDuration() {
        long total = 0;
        for (long duration : durations) {
            total += duration;
        }
        return total;
    }

    /** Starts a section; false while not resumed, already recording or at the maximum duration. */
    public boolean beginSection() {
        long left = recordSetting.getMaxRecordDuration() - totalDuration();
        if (!resumed || sectionStart >= 0 || left <= 0) {
            return false;
        }
        sectionStart = SystemClock.uptimeMillis();
        handler.postDelayed(maxDurationReached, left);
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onRecordStarted();
            }
        });
        return true;
    }

    /** Ends the section and writes it; false when none is recording. */
    public boolean endSection() {
        if (sectionStart < 0) {
            return false;
        }
        handler.removeCallbacks(maxDurationReached);
        final long duration = SystemClock.uptimeMillis() - sectionStart;
        sectionStart = -1;
        File file = new File(recordSetting.getVideoCacheDir(), "section_" + System.nanoTime() + ".mp4");
        try {
            file.getParentFile().mkdirs();
            write(file, encodeSetting.getVideoEncodingWidth() + "x" + encodeSetting.getVideoEncodingHeight() + " " + duration + "\n", false);
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onError(-1);
                }
            });
            return false;
        }
        sections.add(file);
        durations.add(duration);
        final long total = totalDuration();
        final int count = sections.size();
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onRecordStopped();
                stateListener.onSectionIncreased(duration, total, count);
            }
        });
        return true;
    }

    private static void write(File file, String text, boolean append) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    public boolean deleteLastSection() {
        if (sections.isEmpty() || sectionStart >= 0) {
            return false;
        }
        sections.remove(sections.size() - 1).delete();
        final long duration = durations.remove(durations.size() - 1);
        final long total = totalDuration();
        final int count = sections.size();
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onSectionDecreased(duration, total, count);
            }
        });
        return true;
    }

    public boolean deleteAllSections() {
        while (deleteLastSection()) {
        }
        return sections.isEmpty();
    }

    /** Joins the sections into the video file; fails with -1 when there are none. */
    public void concatSections(final PLVideoSaveListener listener) {
        final List<File> parts = new ArrayList<>(sections);
        handler.post(new Runnable() {
            @Override
            public void run() {
                File out = new File(recordSetting.getVideoFilepath());
                try {
                    if (parts.isEmpty()) {
                        throw new IOException("no section recorded");
                    }
                    out.getParentFile().mkdirs();
                    write(out, "", false);
                    for (File part : parts) {
                        write(out, new String(Files.readAllBytes(part.toPath()), "UTF-8"), true);
                    }
                } catch (IOException e) {
                    listener.onSaveVideoFailed(-1);
                    return;
                }
                listener.onProgressUpdate(1f);
                listener.onSaveVideoSuccess(out.getPath());
            }
        });
    }

    /**
     * Switches nothing and only reports whether the recorder is resumed, whereas the SDK's call
     * swaps the active camera.
     */
    public boolean switchCamera() {
        return resumed;
    }

    public void destroy() {
        destroy(false);
    }

    /** Releases the recorder; true also deletes the sections. */
    public void destroy(boolean clearSections) {
        pause();
        if (clearSections) {
            for (File section : sections) {
                section.delete();
            }
            sections.clear();
            durations.clear();
        }
        prepared = false;
    }
}
