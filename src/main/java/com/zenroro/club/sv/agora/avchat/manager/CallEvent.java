/*
 * Events that drive call sounds and timers in onCallEvent.
 */
package com.zenroro.club.sv.agora.avchat.manager;

public enum CallEvent {
    STOP,
    OUT_TO,
    RING,
    NO_RESPONSE,
}
