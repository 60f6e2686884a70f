package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's conference start callback (the SDK is not served). */
public interface RTCStartConferenceCallback {
    void onStartConferenceSuccess();

    void onStartConferenceFailed(int errorCode);
}
