package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's conference state listener (the SDK is not served). */
public interface RTCConferenceStateChangedListener {
    void onConferenceStateChanged(RTCConferenceState state, int extra);
}
