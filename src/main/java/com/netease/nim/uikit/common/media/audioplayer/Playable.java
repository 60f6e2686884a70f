package com.netease.nim.uikit.common.media.audioplayer;

/* Stand-in for the NetEase NIM UIKit's Playable (outside code). */
public interface Playable {
    long getDuration();

    String getPath();
}
