package com.zenroro.club.sv.liveroom.manager;

/**
 * A live room streams video, or audio only (radio).
 */
public enum LiveType {
    video, audio
}
