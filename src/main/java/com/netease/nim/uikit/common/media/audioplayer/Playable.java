package com.netease.nim.uikit.common.media.audioplayer;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public interface Playable {
    long getDuration();

    String getPath();
}
