package com.netease.nim.uikit.business.session.viewholder;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public abstract class MsgViewHolderAudio extends MsgViewHolderBase {
    /** The longest voice message the input panel records; bubbles reach their full width there. */
    public static final int MAX_AUDIO_TIME_SECOND = 60;
}
