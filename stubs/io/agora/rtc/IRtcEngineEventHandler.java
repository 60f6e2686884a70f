package io.agora.rtc;

/**
 * Stand-in for Agora RTC's engine event handler (the SDK is not served): the callbacks the app
 * overrides, fired by the stand-in {@link RtcEngine} on the main thread.
 */
public abstract class IRtcEngineEventHandler {

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }
}
