package com.qiniu.pili.droid.rtcstreaming;

/** Stand-in for Qiniu Pili RTC's remote video window (the SDK is not served): where a remote user's video shows. */
public class RTCVideoWindow {
    public RTCVideoWindow(RTCSurfaceView view) {
    }

    public void setAbsoluteMixOverlayRect(int x, int y, int width, int height) {
    }
}
