package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu Pili streaming's microphone settings (the SDK is not served): the setters chain. */
public class MicrophoneStreamingSetting {
    public MicrophoneStreamingSetting setAudioSource(int audioSource) {
        return this;
    }

    public MicrophoneStreamingSetting setAECEnabled(boolean enabled) {
        return this;
    }
}
