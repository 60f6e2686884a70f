package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

/** Stand-in for Qiniu Pili streaming's session listener (the SDK is not served). */
public interface StreamingSessionListener {
    boolean onRecordAudioFailedHandled(int code);

    boolean onRestartStreamingHandled(int code);

    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);

    int onPreviewFpsSelected(List<int[]> ranges);
}
