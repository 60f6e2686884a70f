package com.netease.nim.uikit.common.media.audioplayer;

/* Stand-in for the NetEase NIM UIKit's BaseAudioControl (outside code). */
public abstract class BaseAudioControl {

    public interface AudioControlListener {
        void onAudioControllerReady(Playable playable);

        void onEndPlay(Playable playable);

        void updatePlayingProgress(Playable playable, long currentPosition);
    }
}
