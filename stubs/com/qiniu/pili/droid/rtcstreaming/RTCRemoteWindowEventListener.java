package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's remote window listener (the SDK is not served). */
public interface RTCRemoteWindowEventListener {
    void onRemoteWindowAttached(RTCVideoWindow window, String userId);

    void onRemoteWindowDetached(RTCVideoWindow window, String userId);

    void onFirstRemoteFrameArrived(String userId);
}
