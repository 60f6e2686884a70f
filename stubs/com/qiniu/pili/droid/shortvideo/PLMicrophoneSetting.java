package com.qiniu.pili.droid.shortvideo;

/** Stand-in for Qiniu Pili short video's microphone settings (the SDK is not served). */
public class PLMicrophoneSetting {
    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        return this;
    }
}
