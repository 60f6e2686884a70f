package com.netease.nim.uikit.business.session.viewholder;

/* Stand-in for the NetEase NIM UIKit's MsgViewHolderAudio (outside code). */
public abstract class MsgViewHolderAudio extends MsgViewHolderBase {
    /** The longest voice message the input panel records; bubbles reach their full width there. */
    public static final int MAX_AUDIO_TIME_SECOND = 60;
}
