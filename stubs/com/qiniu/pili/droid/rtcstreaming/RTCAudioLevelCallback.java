package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's audio level callback (the SDK is not served). */
public interface RTCAudioLevelCallback {
    void onAudioLevelChanged(String userId, int level);
}
