package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's audio sources (the SDK is not served). */
public enum RTCAudioSource {
    MIC
}
