package com.qiniu.pili.droid.shortvideo;

/** Stand-in for Qiniu Pili short video's audio encoder settings (the SDK is not served). */
public class PLAudioEncodeSetting {
    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        return this;
    }

    public PLAudioEncodeSetting setChannels(int channels) {
        return this;
    }
}
