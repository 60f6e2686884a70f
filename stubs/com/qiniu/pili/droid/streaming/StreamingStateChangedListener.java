package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu Pili streaming's state listener (the SDK is not served). */
public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
