package com.zenroro.club.sv.agora.avchat.manager;

/**
 * State of the current call in AgoraAVChatManager: INVALID when there is none, the four ringing
 * states until the peer joins, then AUDIO or VIDEO while connected.
 */
public enum CallState {
    INVALID,
    OUTGOING_AUDIO_CALLING,
    OUTGOING_VIDEO_CALLING,
    INCOMING_AUDIO_CALLING,
    INCOMING_VIDEO_CALLING,
    AUDIO,
    VIDEO
}
