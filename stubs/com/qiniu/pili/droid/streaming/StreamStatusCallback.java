package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu Pili streaming's stream status callback (the SDK is not served). */
public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
