package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu Pili streaming's push states (the SDK is not served). */
public enum StreamingState {
    PREPARING,
    READY,
    CONNECTING,
    STREAMING,
    SHUTDOWN,
    UNKNOWN,
    SENDING_BUFFER_EMPTY,
    SENDING_BUFFER_FULL,
    OPEN_CAMERA_FAIL,
    AUDIO_RECORDING_FAIL,
    IOERROR,
    DISCONNECTED
}
