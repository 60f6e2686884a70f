package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's participant listener (the SDK is not served). */
public interface RTCUserEventListener {
    void onUserJoinConference(String userId);

    void onUserLeaveConference(String userId);
}
