package com.zenroro.club.sv.agora.avchat.manager;

import com.zenroro.club.sv.agora.avchat.beauty.CustomizedCameraRenderer;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;

/**
 * What the call screen or the floating window hears from AgoraAVChatManager. Every method does
 * nothing here, so a listener overrides only what it shows.
 */
public abstract class EmptyCallListener {

    public void onCallStateChanged(CallState state) {
    }

    /** Call duration in ms, about every 500 ms while connected. */
    public void onCallTimeChanged(long time) {
    }

    /** The violation check failed, so the remote video no longer needs its cover. */
    public void onCallEstablished() {
    }

    /** A frame of the remote video is wanted: hand it to AgoraAVChatManager.onScreenshot. */
    public void onCallRejected() {
    }

    /** The gift button was tapped. */
    public void onCallCanceled() {
    }

    /** The call has ended and the manager is about to reset. */
    public void onCallStarted() {
    }

    /** The floating window takes the call over from this listener. */
    public void onCallTimeout() {
    }

    /** The join result: true when the channel was joined. */
    public void setLocalAudioMuted(boolean mute) {
    }

    /** The peer turned its camera off (true) or on. */
    public void onRemoteStateChanged(int uid, boolean state) {
    }

    /** The local camera preview to show. */
    public void setCameraRenderer(CustomizedCameraRenderer renderer) {
    }

    /** The first audio frame from uid arrived (uid, elapsed ms). */
    public void onVideoSizeChanged(int width, int height) {
    }

    /** The first video frame from uid was decoded: its stream can be shown. */
    public void onVideoLayoutChanged(int uid, int width, int height, int elapsed) {
    }

    /** The beauty panel was asked for; its changes go to listener. */
    public void setBeautyListener(BeautyPopupWindow.OnBeautyChangeListener listener) {
    }
}
