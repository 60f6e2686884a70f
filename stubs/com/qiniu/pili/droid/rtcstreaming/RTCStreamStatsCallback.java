package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's stream statistics callback (the SDK is not served). */
public interface RTCStreamStatsCallback {
    void onStreamStatsChanged(String userId, int statsType, int value);
}
